/*
 * Shows a podcast list in a pull-to-refresh RecyclerView and opens a podcast through the activity
 * when a row is tapped. The list reloads each time onCreateView runs and each time the fragment
 * resumes. It is built like the home list, but it passes true as the adapter's last flag, selects
 * the SETTING tab and has no player bar.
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

public class NotificationFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    MenuBar menuBar;
    public PodcastAdapter adapter;

    public NotificationFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Refreshes the menu and reloads the adapter; both onCreateView and onResume call it, so a new
     * view and a return to the screen each load fresh data.
     */
    public void refreshList() {
        menuBar.refresh();
        adapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notif, container, false);
            recyclerView = rootView.findViewById(R.id.rv_list);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.SETTING);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            // The final true is the one argument that differs from the home list's adapter.
            adapter = new PodcastAdapter(recyclerView, getGestionActivity(), swipeRefresh, "",
                    (TextView) rootView.findViewById(R.id.tv_no_podcast),
                    (ProgressBar) rootView.findViewById(R.id.progress_bar), true);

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
        }

        // Outside the creation block, so it also runs when the cached view is returned again.
        refreshList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root so the next onCreateView can add it to a new container.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }
}
