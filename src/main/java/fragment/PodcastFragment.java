/*
 * Shows one podcast's episodes through an EmissionsAdapter. The adapter pages them into the
 * RecyclerView with a progress bar and swipe refresh. The first onCreateView builds the view,
 * adapter and listeners. Later calls keep that view and give the adapter the podcast just parsed
 * from the arguments. Opening an episode goes to the activity's episode screen, and a download
 * request goes to its download controller.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import app.podcast.ViewHelper;
import app.podcast.adapter.EmissionsAdapter;
import app.ui.MenuBar;

/**
 * A podcast's episodes, paged. The podcast comes as JSON in the "OBJ_PODCAST" argument.
 */
public class PodcastFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    MenuBar menuBar;

    /**
     * Replaced on every onCreateView. The listeners read this field when tapped, not a copy taken
     * when they were made.
     */
    public Podcast podcast;
    public EmissionsAdapter adapter;

    public PodcastFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    public void refresh() {
        adapter.refresh();
    }

    /**
     * getArguments() is used directly, so the fragment must be created with arguments holding
     * OBJ_PODCAST.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The podcast is read on every showing, since a reused fragment is handed a fresh one.
        podcast = new Gson().fromJson(getArguments().getString("OBJ_PODCAST"), Podcast.class);
        // Only the first call inflates and wires everything. Later calls only hand over the new
        // podcast.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_podcast, container, false);
            recyclerView = rootView.findViewById(R.id.rv_list);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.LIST);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            ((TextView) rootView.findViewById(R.id.tv_titre_podcast)).setText(podcast.title);

            adapter = new EmissionsAdapter(recyclerView, getGestionActivity(), swipeRefresh, podcast,
                    (ProgressBar) rootView.findViewById(R.id.progress_bar));

            adapter.setOnEmissionActionListener(new EmissionsAdapter.OnEmissionActionListener() {
                @Override
                public void onEmissionOpened(Emission emission) {
                    // Reads the field at tap time, so after a reuse the latest parsed podcast is
                    // passed.
                    getGestionActivity().showEmissionFragment(podcast, emission);
                }

                @Override
                public void onDownloadRequested(Podcast p, Emission emission) {
                    // Here the podcast comes from the adapter's call, not from this fragment's
                    // field.
                    getGestionActivity().downloadController.download(p, emission);
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh and refresh() both call the adapter's refresh.
                    adapter.refresh();
                }
            });

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getGestionActivity()));
        } else {
            // A reused view keeps its adapter, which is switched to the new podcast instead of
            // being rebuilt.
            adapter.setPodcast(podcast);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept view so it can be returned into a new container later.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu bar is refreshed on each resume.
        menuBar.refresh();
    }
}
