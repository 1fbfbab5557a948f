/*
 * Shows one podcast's emissions page by page, mixed with ad rows managed by the NativeAdapter base
 * class. An EmissionsLoader built in the constructor fetches the pages; pageNumber holds the next
 * page to request, loading blocks a second request while one is in flight, and endReached stops
 * paging once an empty page comes back. Binding the last row asks for the next page, refresh
 * restarts from page 1, and the loader callback clears items when the answer for page 1 arrives.
 * Each emission row shows its title, an info line and a download state taken from the downloader
 * service and the cache's stored downloads, and passes opens and download requests to the
 * listener.
 */
package app.podcast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Emissions;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import podcast.load.EmissionsLoader;

import app.ads.NativeAdapter;
import app.ads.ItemViewHolder;
import app.ads.NativeAdViewHolder;
import app.ads.PromoViewHolder;

import app.toolkit.FontManager;
import app.toolkit.AdConfig;

public class EmissionsAdapter extends NativeAdapter {
    /**
     * Starts at 1; each load call passes the current value and then increments it, so after a
     * request it names the following page.
     */
    int pageNumber = 1;
    /**
     * Set when a page comes back empty; only refresh clears it again.
     */
    boolean endReached = false;
    boolean loading = false;
    GestionActivity activity;
    FontManager fontHelper;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    Podcast podcast;
    public EmissionsLoader emissionsLoader;
    RecyclerView recycler;

    public interface OnEmissionActionListener {
        void onEmissionOpened(Emission emission);

        void onDownloadRequested(Podcast podcast, Emission emission);
    }

    OnEmissionActionListener listener = null;

    public EmissionsAdapter(RecyclerView recyclerView, GestionActivity context, SwipeRefreshLayout swLayout, Podcast podcast, ProgressBar prog_load) {
        super(context.podcastCache.getGestionApp(), recyclerView);

        this.podcast = podcast;
        this.recycler = recyclerView;
        this.progressBar = prog_load;

        fontHelper = context.getAssetManager();
        this.activity = context;

        this.refreshLayout = swLayout;
        items = new ArrayList<>(0);
        // The loader gets the podcast id, the cache and the activity's last update date here,
        // once.
        emissionsLoader = new EmissionsLoader(activity.podcastService, activity.podcastCache, podcast.id, activity.lastUpdateDate);

        emissionsLoader.setCallback(new EmissionsLoader.Callback() {

            @Override
            public void onLoaded(Emissions response) {
                try {
                    loading = false;

                    // pageNumber is 2 only when the answer is for page 1, after the constructor's
                    // load or a refresh, so the old rows are dropped just before the new first
                    // page is added. Example: refresh sets 1, loads page 1 and leaves 2, so this
                    // answer clears; the next page request sends 2 and leaves 3, and its answer is
                    // appended.
                    if (pageNumber == 2) {
                        items.clear();
                        notifyDataSetChanged();
                    }

                    addEmissions(Arrays.asList(response.emissions));
                    refreshLayout.setRefreshing(false);
                    // An empty page marks the end, so binding the last row stops asking for more.
                    if (response.emissions.length == 0)
                        endReached = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prog_load.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                loading = false;
                // The failed page is asked for again when the last row is shown next.
                pageNumber--;

                refreshLayout.setRefreshing(false);
                prog_load.setVisibility(View.GONE);
            }
        });
        // Asks for page 1 and leaves pageNumber at 2; the swipe spinner stays on until a callback
        // turns it off.
        emissionsLoader.load(pageNumber++);
        refreshLayout.setRefreshing(true);
    }

    private void addEmissions(List<Emission> emissions) {
        // An empty page leaves the screen untouched; items only change when there is something to
        // add.
        if (emissions.isEmpty())
            endReached = true;
        else {
            items.addAll(emissions);
            // The base class's rebuildItems runs after the append, then the recycled-view pool is
            // emptied so no holder cached before the rebuild is reused ahead of the full redraw.
            rebuildItems(false);
            recyclerView.getRecycledViewPool().clear();
            notifyDataSetChanged();
        }
    }

    public void setOnEmissionActionListener(EmissionsAdapter.OnEmissionActionListener list) {
        listener = list;
    }

    @Override
    public View createNativeLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads_admob, parent, false);
    }

    @Override
    public View createBannerLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public View createPromoLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ad entries keep the base class's type; every emission is type 0.
        int viewType = super.getItemViewType(position);
        if (items.get(position).isAd()) {
            return viewType;
        }

        return 0;
    }

    @Override
    public ItemViewHolder createNativeHolder(View view, int viewType) {
        return new EmissionAdmobAdHolder(view, viewType);
    }

    @Override
    public ItemViewHolder createBannerHolder(View view, int viewType) {
        return new EmissionNativeAdHolder(view, viewType);
    }

    @Override
    public ItemViewHolder createPromoHolder(View view, int viewType) {
        return new EmissionNativeAdHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        try {
            // Load the next page when the last item is displayed
            if (position == getItemCount() - 1 && !loading && !endReached) {
                loading = true;
                emissionsLoader.load(pageNumber++);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Only type-0 rows are emissions; rows of other types were already bound by the base
            // class above.
            int viewType = holder.getItemViewType();
            if (viewType == 0) {
                EmissionViewHolder emissionHolder = (EmissionViewHolder) holder;
                emissionHolder.bind((Emission) items.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class creates a holder for every type, but for type 0 its result is dropped and
        // an emission row is inflated instead.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType != 0)
            return holder;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_emission, parent, false);
        return new EmissionViewHolder(view);
    }

    public void refresh() {
        // A refresh asked for while a page is loading is dropped, and the swipe spinner is not
        // turned on for it.
        if (loading)
            return;
        refreshLayout.setRefreshing(true);

        // Items are not cleared here; onLoaded clears them when page 1's answer arrives, so the
        // old list stays on screen until then, and stays there if the request fails.
        pageNumber = 1;
        endReached = false;
        loading = true;
        emissionsLoader.load(pageNumber++);
        // Scrolls to the top at once, before the new first page has arrived.
        recycler.scrollToPosition(0);

    }

    /**
     * Changes the podcast sent with later download requests; notifyDataSetChanged rebinds the
     * visible rows.
     */
    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
        notifyDataSetChanged();
    }

    // Whether the stored downloads hold this emission, compared by id
    private boolean isDownloaded(Emission emission) {
        // Walks every stored download for each emission not yet known as downloaded, comparing ids
        // with equals.
        for (PodcastDownloaded item : activity.podcastCache.getDownloads().podcastDownloadeds)
            if (item.emission.id.equals(emission.id))
                return true;

        return false;
    }

    // ------------- VIEWHOLDERS -----------------
    private class EmissionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View itemView;
        ImageView downloadIcon;
        ProgressBar downloadProgress;
        app.ui.EmissionViewHolder emissionInfo;

        public EmissionViewHolder(View v) {
            super(v);
            itemView = v;

            downloadIcon = (ImageView) v.findViewById(R.id.iv_download);
            downloadProgress = (ProgressBar) v.findViewById(R.id.pb_download);
            title = (TextView) v.findViewById(R.id.titre);

            FontManager.applyTypeface(v, fontHelper.getRegularFont());
            // The bold face is set after the regular face is applied to the whole row, so the
            // title is the one view that ends up bold.
            title.setTypeface(fontHelper.getBoldFont());

            emissionInfo = new app.ui.EmissionViewHolder(v.findViewById(R.id.ligne_since_duree_view), activity);
        }

        /**
         * Each path sets the icon, the progress bar and the icon's click listener, because holders
         * are recycled and would otherwise keep another emission's state. A download queued in the
         * downloader service shows the spinner; otherwise the emission's downloaded flag or the
         * stored downloads choose between the blue cloud and the grey download icon.
         */
        public void bind(final Emission emission) {
            title.setText(emission.title);
            emissionInfo.bind(emission);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row switches it to its progress state and counts an ad action
                    // before the listener opens the emission.
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);

                    activity.adsManager.addAction();
                    listener.onEmissionOpened(emission);
                }
            });

            // Update download state
            if (activity.downloadController.downloaderService != null && activity.downloadController.downloaderService.isQueued(emission)) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                // The assignment caches the downloaded state on the emission, so once it is true
                // the stored downloads are not searched again.
                if (emission.isDownloaded || (emission.isDownloaded = isDownloaded(emission))) {
                    downloadIcon.setImageResource(R.mipmap.nuage_bleu);
                    downloadProgress.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);

                    // The downloaded icon gets an empty listener, which replaces any download
                    // listener left by an earlier binding of this holder.
                    downloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    downloadIcon.setImageResource(R.mipmap.download_gris);
                    downloadProgress.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);

                    downloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The spinner replaces the icon straight away; the next bind sets the
                            // state again from the downloader service and the cache.
                            downloadIcon.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);

                            // Sends the adapter's current podcast, which setPodcast can replace.
                            listener.onDownloadRequested(podcast, emission);
                        }
                    });
                }
            }
        }
    }

    /**
     * Holder for the base class's native-ad rows; every view it passes up is looked up by id in
     * the given view, and a font failure is shown as a toast and printed.
     */
    public class EmissionAdmobAdHolder extends NativeAdViewHolder {
        public EmissionAdmobAdHolder(View view, int viewType) {
            super(activity, view, (ImageView) view.findViewById(R.id.native_icon_image), (TextView) view.findViewById(R.id.tv_titre), (TextView) view.findViewById(R.id.tv_description), (TextView) view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action), null, (NativeAdView) view.findViewById(R.id.una));

            try {
                applyFonts(viewType, activity.getAssetManager());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for both banner and promo rows; each new holder gets a fresh AdConfig built from the
     * user id and the API link string.
     */
    public class EmissionNativeAdHolder extends PromoViewHolder {
        public EmissionNativeAdHolder(View view, int viewType) {
            super(activity,
                    view,
                    new AdConfig(activity, activity.podcastCache.getUserId(activity), activity.getString(R.string.link_api_gestion_app)),
                    (ImageView) view.findViewById(R.id.native_icon_image),
                    null,
                    (TextView) view.findViewById(R.id.tv_titre),
                    (TextView) view.findViewById(R.id.tv_description),
                    (TextView) view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action),
                    (RelativeLayout) view.findViewById(R.id.rl_view),
                    (RelativeLayout) view.findViewById(R.id.rl_image)
            );

            try {
                applyFonts(viewType, activity.getAssetManager());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Promo rows are labelled with the app name and use the launcher icon as their icon
         * resource.
         */
        @Override
        public String getSponsoredLabel() {
            return activity.getString(R.string.app_name);
        }

        @Override
        public int getIconResId() {
            return R.mipmap.ic_launcher;
        }
    }


}
