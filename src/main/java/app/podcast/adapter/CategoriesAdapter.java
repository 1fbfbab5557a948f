/*
 * Loads the category list once, through a CategoriesLoader started in the constructor, and shows
 * each category as a row of a single cell type. The loader callback appends the returned array to
 * items and hides the given progress bar, on success and on error alike. Each row shows a label
 * and a podcast count, and a tap hands the bound Categorie to the listener registered through
 * setOnCategorieClickListener.
 */
package app.podcast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import podcast.load.CategoriesLoader;

import app.toolkit.FontManager;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Categorie objects as ObjRecyclerView entries; onBindViewHolder casts each one back to
     * Categorie, and addCategories is the only place that adds to it.
     */
    protected List<ObjRecyclerView> items;
    GestionActivity activity;
    FontManager fontHelper;
    public CategoriesLoader categoriesLoader;

    public interface OnCategorieClickListener {
        void onCategorieClicked(Categorie categorie);
    }

    OnCategorieClickListener listener = null;

    /**
     * The progress bar is shown before the request starts and is hidden in both callback branches;
     * the list starts empty, so nothing is drawn until onLoaded has run.
     */
    public CategoriesAdapter(GestionActivity context, ProgressBar prog_load) {
        fontHelper = context.getAssetManager();
        this.activity = context;

        prog_load.setVisibility(View.VISIBLE);
        items = new ArrayList<ObjRecyclerView>(0);

        categoriesLoader = new CategoriesLoader(activity.podcastService);
        categoriesLoader.setCallback(new CategoriesLoader.Callback() {
            @Override
            public void onLoaded(Categories response) {
                // A failure while adding the rows is only printed, so the progress bar below is
                // still hidden.
                try {
                    addCategories(Arrays.asList(response.categories));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                prog_load.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                prog_load.setVisibility(View.GONE);
            }
        });
        categoriesLoader.load();
    }

    /**
     * Appends to whatever is already listed rather than replacing it; notifyDataSetChanged then
     * redraws every row.
     */
    private void addCategories(List<Categorie> categories) {
        items.addAll(categories);
        notifyDataSetChanged();
    }

    public void setOnCategorieClickListener(CategoriesAdapter.OnCategorieClickListener list) {
        listener = list;
    }

    // -------- Adaptater methods ---------
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder, so onCreateViewHolder ignores the viewType it is given.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A bad index or a failed cast is only printed, and the row is left unbound.
        try {
            ObjRecyclerView objRV = items.get(position);

            CategorieViewHolder catHolder = (CategorieViewHolder) holder;
            catHolder.bind((Categorie) objRV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_categorie, parent, false);

        return new CategorieViewHolder(itemView);
    }

    // ------------- VIEWHOLDERS -----------------

    private class CategorieViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView libelle;
        TextView nbPodcasts;

        public CategorieViewHolder(View v) {
            super(v);

            itemView = v;
            libelle = (TextView) v.findViewById(R.id.tv_libelle);
            nbPodcasts = (TextView) v.findViewById(R.id.tv_nb);

            FontManager.applyTypeface(v, fontHelper.getRegularFont());
        }

        /**
         * Runs on each bind and replaces the click listener each time, so a recycled holder
         * reports the category it currently shows.
         */
        public void bind(final Categorie categorie) {
            libelle.setText(categorie.libelle);
            nbPodcasts.setText(categorie.ttPodcasts);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategorieClicked(categorie);
                }
            });
        }
    }

}
