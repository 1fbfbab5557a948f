/*
 * Lists the downloaded emissions stored in the activity's podcast cache, mixed with ad rows whose
 * types and holders come from the NativeAdapter base class. Nothing here fills items until reload
 * is called; reload first drops stored downloads whose file is missing on disk, then copies the
 * remaining ones into items, toggles the empty-state text, stops the swipe-refresh spinner and
 * tells the listener the set changed. Download rows reuse the cell_emission layout with the
 * download controls hidden and a delete icon shown. A row tap asks the listener to play the
 * emission, and the delete icon removes it from the cache and reloads.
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
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.ItemViewHolder;
import app.ads.NativeAdapter;
import app.ads.NativeAdViewHolder;
import app.ads.PromoViewHolder;

import app.toolkit.FontManager;
import app.toolkit.AdConfig;

public class DownloadedAdapter extends NativeAdapter {
    /**
     * onDownloadedPlay is called on a row tap with the stored podcast and emission;
     * onDownloadedsChanged is called at the end of every reload, including the reload that follows
     * a delete.
     */
    public interface OnDownloadedActionListener {
        void onDownloadedPlay(Podcast podcast, Emission emission);

        void onDownloadedsChanged();
    }

    OnDownloadedActionListener listener = null;
    GestionActivity activity;
    FontManager fontHelper;
    SwipeRefreshLayout refreshLayout;
    /**
     * Made visible only when reload finds no downloads, and hidden otherwise.
     */
    TextView emptyView;

    public DownloadedAdapter(GestionActivity activity, SwipeRefreshLayout swLayout, TextView emptyView, RecyclerView recyclerView) {
        super(activity.podcastCache.getGestionApp(), recyclerView);

        this.emptyView = emptyView;
        fontHelper = activity.getAssetManager();
        this.activity = activity;

        this.refreshLayout = swLayout;
    }

    // Removes downloads whose file no longer exists on disk
    private void deleteMissingFiles() {
        // The stored downloads are copied into a separate list, so the loop walks a fixed set
        // while deleteDownloaded changes the cache. Each emission's downloaded path is built with
        // the activity and checked with File.exists; entries whose file is gone are removed from
        // the cache, not from items.
        List<PodcastDownloaded> downloads = new ArrayList<PodcastDownloaded>(0);
        downloads.addAll(Arrays.asList(activity.podcastCache.getDownloads().podcastDownloadeds));

        for (PodcastDownloaded podcastDownloaded : downloads) {
            File monFichier = new File(podcastDownloaded.emission.getFullPathFileNameDonwloaded(activity));
            if (!monFichier.exists()) {
                activity.podcastCache.deleteDownloaded(podcastDownloaded, activity);
            }
        }
    }

    public void setOnDownloadedActionListener(DownloadedAdapter.OnDownloadedActionListener list) {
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

    // -------- Adaptater methods ---------
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class's type is kept only for ad entries; every other entry becomes a download
        // row of type 0, the value onCreateViewHolder and onBindViewHolder test for.
        int viewType = super.getItemViewType(position);

        if (items.get(position).isAd()) {
            return viewType;
        }

        return 0;
    }

    @Override
    public ItemViewHolder createNativeHolder(View view, int viewType) {
        return new DownloadedAdmobHolder(view, viewType);
    }

    @Override
    public ItemViewHolder createBannerHolder(View view, int viewType) {
        return new DownloadedNativeAdHolder(view, viewType);
    }

    @Override
    public ItemViewHolder createPromoHolder(View view, int viewType) {
        return new DownloadedNativeAdHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; afterwards only type-0 rows get a download binding, and a
        // failed cast is printed while the row keeps its old content.
        super.onBindViewHolder(holder, position);

        try {
            int viewType = holder.getItemViewType();
            if (viewType == 0) {
                DownloadedViewHolder downloadHolder = (DownloadedViewHolder) holder;
                downloadHolder.bind((PodcastDownloaded) items.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class creates a holder for every type, but for type 0 its result is dropped and
        // a download row is inflated instead.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType != 0)
            return holder;

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_emission, parent, false);

        return new DownloadedViewHolder(itemView);
    }

    public void reload() {
        // Cleaning first makes the new list and the empty-view test below count only downloads
        // whose files still exist.
        deleteMissingFiles();

        // The new list holds only the cache's downloads; no ad entries are added here.
        items = new ArrayList<>(0);
        items.addAll(Arrays.asList(activity.podcastCache.getDownloads().podcastDownloadeds));

        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        refreshLayout.setRefreshing(false);
        notifyDataSetChanged();
        // Runs after the adapter is notified, so the listener sees the adapter already holding the
        // new list.
        listener.onDownloadedsChanged();
    }


    // ------------- VIEWHOLDERS -----------------

    private class DownloadedViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView title;
        ImageView downloadIcon;
        ProgressBar downloadProgress;
        ImageView deleteIcon;
        app.ui.EmissionViewHolder emissionInfo;

        public DownloadedViewHolder(View v) {
            super(v);

            itemView = v;
            title = (TextView) v.findViewById(R.id.titre);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_download);
            downloadProgress = (ProgressBar) v.findViewById(R.id.pb_download);
            deleteIcon = (ImageView) v.findViewById(R.id.iv_croix);

            FontManager.applyTypeface(v, fontHelper.getRegularFont());
            emissionInfo = new app.ui.EmissionViewHolder(v.findViewById(R.id.ligne_since_duree_view), activity);

            // cell_emission is shared with the emissions list; here the download progress and
            // download icon stay hidden and the delete icon is always shown.
            downloadProgress.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
        }

        public void bind(final PodcastDownloaded podcastDownloaded) {
            title.setText(podcastDownloaded.emission.title);
            emissionInfo.bind(podcastDownloaded.emission);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap counts one ad action before the play request goes to the listener.
                    activity.adsManager.addAction();
                    listener.onDownloadedPlay(podcastDownloaded.podcast, podcastDownloaded.emission);
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete goes straight to the cache, and reload rebuilds the whole list,
                    // so every later row shifts up at once and the listener is told the set
                    // changed.
                    activity.podcastCache.deleteDownloaded(podcastDownloaded, activity);
                    reload();
                }
            });
        }
    }

    /**
     * Holder for the base class's native-ad rows; every view it passes up is looked up by id in
     * the given view, and the null argument leaves that slot empty.
     */
    public class DownloadedAdmobHolder extends NativeAdViewHolder {
        public DownloadedAdmobHolder(View view, int viewType) {
            super(activity, view, (ImageView) view.findViewById(R.id.native_icon_image), (TextView) view.findViewById(R.id.tv_titre), (TextView) view.findViewById(R.id.tv_description), (TextView) view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action), null, (NativeAdView) view.findViewById(R.id.una));

            // A font failure is shown as a short toast with the exception message and printed, and
            // the holder is still returned.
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
    public class DownloadedNativeAdHolder extends PromoViewHolder {
        public DownloadedNativeAdHolder(View view, int viewType) {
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
