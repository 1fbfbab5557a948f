/*
 * Shows the main podcast list in a pull-to-refresh RecyclerView backed by PodcastAdapter, and
 * opens a podcast's screen through the activity when a row is tapped. The view is built once and
 * cached in rootView, and onDestroyView detaches it so the next onCreateView can return it again.
 * A mini player bar at the bottom is bound on resume and unbound on pause, and the menu bar is
 * refreshed on resume.
 */
package ui.fragment;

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

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Podcast;

import app.podcast.ViewHelper;
import app.podcast.adapter.PodcastAdapter;
import app.ui.MenuBar;
import app.ui.PlayerRow;

public class HomeFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    MenuBar menuBar;
    PlayerRow playerBottomBar;

    public PodcastAdapter adapter;

    public HomeFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Only refreshes the menu bar; the list itself reloads through the swipe gesture.
     */
    public void refreshList() {
        menuBar.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            recyclerView = rootView.findViewById(R.id.rv_list);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.LIST);
            swipeRefresh = rootView.findViewById(R.id.swipe);
            playerBottomBar = new PlayerRow(rootView.findViewById(R.id.player_bottom_bar), getGestionActivity());

            // The empty-list label and the progress bar are passed to the adapter; the last flag
            // is false here and true in the notification list.
            adapter = new PodcastAdapter(recyclerView, getGestionActivity(), swipeRefresh, "",
                    (TextView) rootView.findViewById(R.id.tv_no_podcast),
                    (ProgressBar) rootView.findViewById(R.id.progress_bar), false);

            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.refresh();
                }
            });

            recyclerView.setAdapter(adapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getGestionActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only allow pull-to-refresh while the list is at the top
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();

                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            adapter.setClickListener(new PodcastAdapter.PodcastClickListener() {
                @Override
                public void onPodcastClicked(Podcast p) {
                    getGestionActivity().showPodcastFragment(p);
                }
            });

            // Runs only when the view is first built; later resumes refresh the menu in onResume.
            refreshList();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old container so a later onCreateView can attach it
        // again.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        menuBar.refresh();
        // The bottom bar follows the player only while this screen is visible; onPause unbinds it
        // before the fragment pauses.
        playerBottomBar.bind();
    }

    @Override
    public void onPause() {
        playerBottomBar.unbind();
        super.onPause();
    }
}
