/*
 * Mixes ad objects into a RecyclerView item list at positions taken from ParamGestionApp, and
 * creates and binds holders by view type. rebuildItems strips the current ads and re-inserts those
 * in nativeAds. setParams refreshes the parameters, and the ad list when given an AdManager,
 * before rebuilding. Subclasses create the layouts and holders for types 110, 102 and 103; type
 * 200 marks a Loading row.
 */
package app.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.toolkit.FontManager;
import com.ravencorp.ravenesslibrary.gestionapp.objet.Loading;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<ObjRecyclerViewAbstract> items;
    protected List<ObjRecyclerViewAbstract> nativeAds = new ArrayList<>();
    protected ParamGestionApp params = null;
    protected RecyclerView recyclerView;
    boolean nativeEnabled = true;
    /**
     * Once clearAndRefresh sets it, nothing in this class clears it, so later rebuilds insert no
     * ads.
     */
    boolean adsDisabled = false;

    public NativeAdapter(ParamGestionApp params, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        items = new ArrayList<>(0);
        // params must be non-null, because rebuildItems reads POSITION_FIRST_NATIVE even when no
        // ads are held.
        setParams(params, null);
    }

    private void removeAds() {
        for (int i = 0; i < items.size(); ++i) {
            ObjRecyclerViewAbstract object = items.get(i);
            if (object.isAd()) {
                // Stepping i back rechecks the element shifted into slot i, so adjacent ads such
                // as [ad, ad, x] are both removed.
                items.remove(i--);
            }
        }
    }

    public void clearAndRefresh() {
        adsDisabled = true;
        removeAds();
        // Clearing the recycled pool keeps old ad holders from being reused after the ads are
        // removed.
        recyclerView.getRecycledViewPool().clear();
        notifyDataSetChanged();
    }

    public int getLoadingLayoutId() {
        return 0;
    }

    public View createViewForType(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 110) {
            view = createNativeLayout(parent);
        } else if (viewType == 102) {
            view = createBannerLayout(parent);
        } else if (viewType == 103) {
            view = createPromoLayout(parent);
        }
        // Returns null for any other type.
        return view;
    }

    public abstract View createNativeLayout(ViewGroup parent);

    public abstract View createBannerLayout(ViewGroup parent);

    public abstract View createPromoLayout(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        // Loading items take type 200 whatever their own itemType is.
        if(items.get(position) instanceof Loading){
            return 200;
        }
        return ItemBinder.getItemType(items.get(position));
    }

    public ItemViewHolder createViewHolderForType(View view, int viewType) {
        ItemViewHolder viewHolder = null;
        if (viewType == 110) {
            viewHolder = createNativeHolder(view, viewType);
        } else if (viewType == 102) {
            viewHolder = createBannerHolder(view, viewType);
        } else if (viewType == 103) {
            viewHolder = createPromoHolder(view, viewType);
        }
        return viewHolder;
    }

    public abstract ItemViewHolder createNativeHolder(View view, int viewType);

    public abstract ItemViewHolder createBannerHolder(View view, int viewType);

    public abstract ItemViewHolder createPromoHolder(View view, int viewType);

    public void rebuildItems(boolean notifyChanged) {
        removeAds();
        if(nativeEnabled && !adsDisabled) {
            // Positions are counted in the list as it grows. With POSITION_FIRST_NATIVE 3, a step
            // of 5, two ads and ten items, the ads land at 3 and 8. An ad whose index is not below
            // the current size is skipped, so no ad is appended at the end.
            int index = params.POSITION_FIRST_NATIVE;
            for (ObjRecyclerViewAbstract obj : nativeAds) {
                if (items.size() > index) {
                    items.add(index, obj);
                }
                index += params.getPositionNextNative();
            }
        }
        recyclerView.getRecycledViewPool().clear();
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public void setParams(ParamGestionApp params, AdManager adManager) {
        this.params = params;
        if (adManager != null)
            nativeAds = adManager.getAdItems();
        rebuildItems(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ObjRecyclerViewAbstract object = items.get(position);
            // Only ItemViewHolder instances are bound, using the holder's own view type; other
            // holders and any exception are passed over.
            if (holder instanceof  ItemViewHolder)
                ItemBinder.bindViewHolder((ItemViewHolder) holder, holder.getItemViewType(), object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FontManager getAdsHelper() {
        return null;
    }

    /**
     * Holder for type 200 rows. It calls getAdsHelper, so a subclass that shows Loading items must
     * return a FontManager from it and a layout id from getLoadingLayoutId.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        View loadingView;
        public LoadingHolder(@NonNull View itemView) {
            super(itemView);
            this.loadingView =itemView;
            getAdsHelper().applyBoldFont(itemView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h = null;
        if (viewType == 110 || viewType == 102 || viewType == 103) {
            View view = createViewForType(parent, viewType);
            h = createViewHolderForType(view, viewType);
        } else if (viewType == 200) {
            h = new LoadingHolder(LayoutInflater.from(parent.getContext()).inflate(getLoadingLayoutId(), parent, false));
        }
        return h;
    }
}
