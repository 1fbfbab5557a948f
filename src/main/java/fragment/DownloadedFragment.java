/*
 * Lists the downloaded episodes through a DownloadedAdapter. The adapter fills the RecyclerView
 * and handles the swipe indicator and the empty-list text it is given. A play request opens the
 * activity's episode screen, and a change in the downloaded set refreshes the menu bar. The view
 * and adapter are built once and kept; the list reloads on every onCreateView and on
 * pull-to-refresh.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import app.podcast.ViewHelper;
import app.podcast.adapter.DownloadedAdapter;
import app.ui.MenuBar;

/**
 * The downloaded episodes: a tap plays one, the cross deletes it.
 */
public class DownloadedFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    MenuBar menuBar;

    /**
     * Null until the first onCreateView, so refreshList must not be called before it.
     */
    public DownloadedAdapter adapter;

    public DownloadedFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    /**
     * Delegates to the adapter's reload, the same call the swipe gesture makes.
     */
    public void refreshList() {
        adapter.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);
            recyclerView = rootView.findViewById(R.id.rv_list);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.DOWNLOAD);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            adapter = new DownloadedAdapter(getGestionActivity(), swipeRefresh,
                    (TextView) rootView.findViewById(R.id.tv_aucun_telechargement), recyclerView);

            // Set before the first reload, which calls it
            adapter.setOnDownloadedActionListener(new DownloadedAdapter.OnDownloadedActionListener() {
                @Override
                public void onDownloadedPlay(Podcast podcast, Emission emission) {
                    // Downloaded episodes open in the same episode screen as ones played from a
                    // podcast's list.
                    getGestionActivity().showEmissionFragment(podcast, emission);
                }

                @Override
                public void onDownloadedsChanged() {
                    // Whenever the adapter reports that the downloaded set changed, the menu bar
                    // is redrawn.
                    menuBar.refresh();
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe reloads the same list that refreshList reloads.
                    adapter.reload();
                }
            });

            // The adapter is attached before the layout manager. It already holds the RecyclerView
            // from its constructor.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getGestionActivity()));
        }

        // Reloaded each time the screen appears, so downloads finished meanwhile are listed
        refreshList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept view from its old container so it can be returned into a new one next
        // time.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu bar is refreshed on every resume, as on the other tab screens.
        menuBar.refresh();
    }
}
