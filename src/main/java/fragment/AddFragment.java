/*
 * Adds a podcast from its RSS link. The add button shows the progress bar and passes the typed
 * text to a PodcastUrlLoader. Its callback either shows a success toast and opens the podcast
 * through the activity, or shows a generic error toast. The bar is hidden in both cases. The view
 * is inflated once and kept in rootView, so later showings reuse the same view, loader and menu
 * bar.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Podcast;

import app.podcast.ViewHelper;
import app.ui.MenuBar;
import podcast.load.PodcastUrlLoader;

/**
 * Adds a podcast from the link of its RSS feed, then opens it.
 */
public class AddFragment extends Fragment {
    View rootView;
    EditText linkText;
    ProgressBar progressBar;
    MenuBar menuBar;

    PodcastUrlLoader podcastLoader;

    public AddFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Refreshes only the menu bar. The typed link and the progress bar are left as they are.
     */
    public void refresh() {
        menuBar.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so this setup, listeners included, runs only for the
        // first view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add, container, false);

            // getGestionActivity casts, so the host activity must be a GestionActivity.
            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.AJOUT);
            linkText = rootView.findViewById(R.id.et_lien_rss);
            progressBar = rootView.findViewById(R.id.progress_bar);

            // The loader uses the activity's podcastService and lives as long as the kept view.
            podcastLoader = new PodcastUrlLoader(getGestionActivity().podcastService);
            podcastLoader.setCallback(new PodcastUrlLoader.Callback() {
                @Override
                public void onLoaded(Podcast p) {
                    Toast.makeText(getGestionActivity(), getString(R.string.podcast_added), Toast.LENGTH_SHORT).show();
                    // The podcast screen is opened before the bar is hidden. The bar belongs to
                    // this kept view, so it is reset for the next showing.
                    getGestionActivity().showPodcastFragment(p);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(getGestionActivity(), getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });

            rootView.findViewById(R.id.bt_ajouter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The text is passed as typed, even when empty. Nothing is trimmed or checked
                    // here.
                    podcastLoader.load(linkText.getText().toString());
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The kept view is still a child of the old container. Detaching it lets onCreateView
        // return it into a new parent, which Android refuses for a view that already has one.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu bar is redrawn on every resume, not only when the view is built.
        menuBar.refresh();
    }
}
