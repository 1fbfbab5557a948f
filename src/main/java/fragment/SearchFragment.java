/*
 * Search screen where one PodcastAdapter takes two kinds of input. The search button stores the
 * typed text in podcastCache and runs a text search. A tap in the horizontal categories list sets
 * a category filter and reloads. Tapping a podcast opens its screen through the activity, and
 * pull-to-refresh reloads the adapter. The view and both adapters are made once and reused on
 * later onCreateView calls.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;

import app.podcast.ViewHelper;
import app.podcast.adapter.CategoriesAdapter;
import app.podcast.adapter.PodcastAdapter;
import app.ui.MenuBar;

/**
 * Podcasts searched by text or picked by category; the last text searched is kept.
 */
public class SearchFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    RecyclerView categoriesView;
    SwipeRefreshLayout swipeRefresh;
    EditText searchText;
    MenuBar menuBar;

    /**
     * Null until the first onCreateView, so refresh must not run before it.
     */
    public PodcastAdapter adapter;
    CategoriesAdapter categoriesAdapter;

    public SearchFragment() {
    }

    public GestionActivity getGestionActivity() {
        return (GestionActivity) getActivity();
    }

    public void refresh() {
        // Reloads with the adapter's current query or category, as pull-to-refresh does.
        adapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            recyclerView = rootView.findViewById(R.id.rv_list);
            categoriesView = rootView.findViewById(R.id.rv_categories);

            ViewHelper.setupView(rootView, getGestionActivity().getAssetManager());

            menuBar = new MenuBar(rootView.findViewById(R.id.include_bar_menu_base), getGestionActivity(), MenuBar.Tab.SEARCH);
            swipeRefresh = rootView.findViewById(R.id.swipe);

            searchText = rootView.findViewById(R.id.et_recherche);
            // Only fills the box. The adapter below starts with an empty query, so restoring the
            // text runs no search.
            searchText.setText(getGestionActivity().podcastCache.getLastSearch(""));

            // The list adapter gets its own empty-result text and progress bar, separate from the
            // categories' bar.
            adapter = new PodcastAdapter(recyclerView, getGestionActivity(), swipeRefresh, "",
                    (TextView) rootView.findViewById(R.id.tv_no_podcast),
                    (ProgressBar) rootView.findViewById(R.id.progress_bar), false);

            adapter.setClickListener(new PodcastAdapter.PodcastClickListener() {
                @Override
                public void onPodcastClicked(Podcast p) {
                    getGestionActivity().showPodcastFragment(p);
                }
            });

            rootView.findViewById(R.id.bt_rechercher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String query = searchText.getText().toString();
                    // The text is stored before searching, so it is kept even when the search
                    // itself fails.
                    getGestionActivity().podcastCache.setLastSearch(query);
                    // The raw text is searched as typed; an empty box is passed on as well.
                    adapter.search(query);
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.refresh();
                }
            });

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getGestionActivity()));

            // The categories adapter shows loading on its own progress bar, pb_categories.
            categoriesAdapter = new CategoriesAdapter(getGestionActivity(), (ProgressBar) rootView.findViewById(R.id.pb_categories));
            categoriesAdapter.setOnCategorieClickListener(new CategoriesAdapter.OnCategorieClickListener() {
                @Override
                public void onCategorieClicked(Categorie categorie) {
                    // filterByCategory only stores the category; refresh loads the first page
                    adapter.filterByCategory(categorie);
                    adapter.refresh();
                }
            });

            categoriesView.setAdapter(categoriesAdapter);
            // The categories scroll sideways above the results, in normal (not reversed) order.
            categoriesView.setLayoutManager(new LinearLayoutManager(getGestionActivity(), LinearLayoutManager.HORIZONTAL, false));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the kept view so a later onCreateView can return it into a new container.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the menu bar is refreshed on resume. The results and the search box are left as
        // they are.
        menuBar.refresh();
    }
}
