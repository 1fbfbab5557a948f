/*
 * Feeds a RecyclerView with pages of podcasts fetched by a PodcastListLoader, mixing in ad rows
 * whose view types, layouts and holders come from the NativeAdapter base. The constructor requests
 * the first page at once. Later pages are requested from onBindViewHolder when the last row is
 * bound, and refresh starts again from page one. The loader callback appends each result to the
 * shared items list, clearing it first when the answer is for page one, and stops paging after an
 * empty page. The page, loading and endReached fields are shared by these paths and gate the
 * scroll-driven requests.
 */
package app.podcast.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.Podcasts;

import java.util.ArrayList;
import java.util.List;

import app.ads.ItemViewHolder;
import app.ads.NativeAdViewHolder;
import app.ads.NativeAdapter;
import app.ads.PromoViewHolder;

import app.toolkit.AdConfig;
import app.toolkit.FontManager;

import podcast.load.FollowUpdater;
import podcast.load.PodcastListLoader;
import podcast.load.UnfollowUpdater;

public class PodcastAdapter extends NativeAdapter {

    /**
     * Keeps the query, category and favourites filter between requests, so search and
     * filterByCategory change what later pages return.
     */
    public PodcastListLoader podcastLoader;

    /**
     * Chosen once in the constructor; it decides the loader's favourites filter and which of the
     * follow or notification controls each row shows.
     */
    boolean favoritesMode;
    SwipeRefreshLayout swipeRefresh;
    GestionActivity activity;
    /**
     * Shown only while a scroll-triggered page is pending; both callback paths hide it again.
     */
    ProgressBar loadingBar;
    FontManager fonts;
    RecyclerView recycler;

    public interface PodcastClickListener {
        void onPodcastClicked(Podcast podcast);
    }

    public PodcastAdapter(RecyclerView recycler, GestionActivity activity, final SwipeRefreshLayout swipeRefresh, String podcastId,
                          final TextView txtEmtyList, final ProgressBar progressBar, boolean favoritesMode) {
        // The base adapter is built from the cache's app data and the same RecyclerView before the
        // items list is created here.
        super(activity.podcastCache.getGestionApp(), recycler);
        this.favoritesMode = favoritesMode;
        this.recycler = recycler;
        txtEmtyList.setVisibility(View.GONE);
        fonts = activity.getAssetManager();

        this.loadingBar = progressBar;
        this.activity = activity;
        this.swipeRefresh = swipeRefresh;
        items = new ArrayList<>(0);

        progressBar.setVisibility(View.GONE);

        // The podcastId passed in is handed only to the loader, together with the service, cache
        // and last update date.
        podcastLoader = new PodcastListLoader(activity.podcastService, activity.podcastCache, activity.lastUpdateDate, podcastId);
        podcastLoader.setCallback(new PodcastListLoader.Callback() {
            @Override
            public void onLoaded(Podcasts podcasts) {
                try {
                    Log.i("DEBUG", podcasts.podcasts.size() + " podcast reçus");
                    loading = false;
                    // Page one was just sent when page reads 2, because loadPage(page++) runs
                    // before the answer arrives. Old rows are dropped only for that page, so a
                    // refresh replaces the list instead of growing it.
                    if (page == 2) {
                        PodcastAdapter.this.items.clear();
                    }
                    addPodcasts(podcasts.podcasts);
                    swipeRefresh.setRefreshing(false);
                    if (podcasts.podcasts.size() == 0)
                        endReached = true;
                    // The base is asked to rebuild its rows only after a first page, once the new
                    // podcasts are in place.
                    if (page == 2)
                        rebuildItems(true);
                    // The empty-list text depends on the whole list, not on this page. An empty
                    // third page leaves earlier rows showing and the text hidden.
                    if (PodcastAdapter.this.items.isEmpty())
                        txtEmtyList.setVisibility(View.VISIBLE);
                    else
                        txtEmtyList.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                txtEmtyList.setVisibility(View.VISIBLE);
                loading = false;
                // The failed page is asked for again when the last row is shown next.
                page--;
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Log.e("DEBUG", "WrapperPodcast.OnEvent:" + message);
                Toast.makeText(activity, activity.getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
            }
        });
        // In favourites mode the loader is set to favourites only before the first page is requested.
        if (favoritesMode)
            podcastLoader.setFavoritesOnly(true);
        podcastLoader.loadPage(page++);
        swipeRefresh.setRefreshing(true);

    }

    /**
     * An empty page ends paging instead of adding rows; the list is redrawn either way.
     */
    private void addPodcasts(List<Podcast> podcasts) {
        if (podcasts.isEmpty())
            endReached = true;
        else
            items.addAll(podcasts);
        notifyDataSetChanged();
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
        // Ad rows keep the type the base assigns, and every podcast row maps to type 0.
        // onCreateViewHolder and onBindViewHolder use that type to build and bind PodcastHolder.
        int viewType = super.getItemViewType(position);
        if (items.get(position).isAd())
            return viewType;
        else
            return 0;
    }

    @Override
    public ItemViewHolder createNativeHolder(View itemView, int viewType) {
        return new AdmobHolder(itemView, viewType);
    }

    @Override
    public ItemViewHolder createBannerHolder(View itemView, int viewType) {
        return new AppAdHolder(itemView, viewType);
    }

    @Override
    public ItemViewHolder createPromoHolder(View itemView, int viewType) {
        return new AppAdHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            // Binding the last row asks for the next page. Example: with 20 rows after page one,
            // page reads 2, so binding position 19 sends page 2 and page becomes 3. The loading
            // flag blocks a second request until the callback clears it, and endReached stops
            // requests after an empty page.
            if (position == (getItemCount() - 1) && !loading && !endReached) {
                loading = true;
                podcastLoader.loadPage(page++);
                swipeRefresh.setRefreshing(true);
                loadingBar.setVisibility(View.VISIBLE);
            }
            // Only podcast rows are cast and bound here; ad rows are bound by the base call above.
            if (holder.getItemViewType() == 0) {
                PodcastHolder podcastHolder = (PodcastHolder) holder;
                podcastHolder.bind((Podcast) items.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base builds ad holders. Its result is thrown away for type 0, which gets the podcast
        // cell instead.
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);

        if (viewType != 0)
            return vh;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_podcast, parent, false);
        return new PodcastHolder(view);
    }

    /**
     * Receives the podcast of a tapped row. It stays null until setClickListener is called.
     */
    private PodcastClickListener clickListener = null;

    public void setClickListener(PodcastClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * page always holds the number of the next page to request, one more than the last page sent,
     * or that page again once it failed.
     */
    int page = 1;
    /**
     * Set by an empty page and cleared only by refresh, so paging restarts only from the top.
     */
    boolean endReached = false;
    /**
     * True from the moment a request is sent until either callback returns.
     */
    boolean loading = false;

    /**
     * Méthode pour charger la première page.
     */
    public void refresh() {
        // A refresh is skipped while a request is pending, so the callback's page check still
        // matches the request that is in flight.
        if (!loading) {
            swipeRefresh.setRefreshing(true);
            // Resetting to 1 and sending page++ leaves page at 2, which makes the answer clear the
            // old rows.
            page = 1;
            endReached = false;
            loading = true;
            podcastLoader.loadPage(page++);
            recycler.scrollToPosition(0);
        }
    }

    public void search(String query) {
        // The query is stored even when refresh is skipped, so it applies to the next page that is
        // loaded.
        podcastLoader.setQuery(query);
        refresh();
    }

    public void filterByCategory(Categorie category) {
        // Only the loader filter changes; nothing reloads until refresh or the next scroll
        // request.
        podcastLoader.setCategory(category);
    }

    private class PodcastHolder extends RecyclerView.ViewHolder {

        View itemView;
        LinearLayout newPodcastsLayout, favoritesLayout;
        RoundedImageView logo;
        TextView titleView, categoriesView, podcastsCountView, newPodcastsCountView, favCountView, viewCountView;
        ImageView favIcon;
        LinearLayout favReadLayout;
        TextView notifText;

        public PodcastHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // Views are looked up once per holder and reused each time a row is rebound.
            favoritesLayout = (LinearLayout) itemView.findViewById(R.id.ll_favoris);
            newPodcastsLayout = (LinearLayout) itemView.findViewById(R.id.ll_podcasts_new);

            // On récupère nos différentes vues
            logo = (RoundedImageView) itemView.findViewById(R.id.logo);

            favIcon = (ImageView) itemView.findViewById(R.id.img_favoris);
            titleView = (TextView) itemView.findViewById(R.id.titre);
            categoriesView = (TextView) itemView.findViewById(R.id.categories);
            favCountView = (TextView) itemView.findViewById(R.id.nb_favoris);
            viewCountView = (TextView) itemView.findViewById(R.id.nb_visionnage);
            newPodcastsCountView = (TextView) itemView.findViewById(R.id.nb_podcasts_new);
            podcastsCountView = (TextView) itemView.findViewById(R.id.nb_podcasts);

            favReadLayout = (LinearLayout) itemView.findViewById(R.id.ll_fav_read);
            notifText = (TextView) itemView.findViewById(R.id.tv_notif);

            // The regular font goes on every view in the cell first; the title and both counters
            // are then switched to the bold font.
            FontManager.applyTypeface(itemView, fonts.getRegularFont());
            titleView.setTypeface(fonts.getBoldFont());
            favCountView.setTypeface(fonts.getBoldFont());
            viewCountView.setTypeface(fonts.getBoldFont());

            // In favourites mode the counters layout is hidden and the notification toggle stays.
            // Otherwise the toggle is hidden, so its styling in bind only matters in favourites
            // mode.
            if (PodcastAdapter.this.favoritesMode) {
                favReadLayout.setVisibility(View.GONE);
            } else
                notifText.setVisibility(View.GONE);
        }

        public void bind(final Podcast podcast) {
            try {
                titleView.setText(podcast.title);

                final List<Categorie> categories = podcast.getListCategorie();
                if (categories.isEmpty())
                    categoriesView.setVisibility(View.GONE);
                else {
                    categoriesView.setVisibility(View.VISIBLE);
                    // Categories are joined with ", " using each Categorie's string form. An empty
                    // list hides the line, so no blank text is left in the cell.
                    categoriesView.setText(TextUtils.join(", ", categories));
                }

                podcastsCountView.setText(activity.getString(R.string.nb_podcasts, String.valueOf(podcast.ttEmissions)));
                // The total count text is always set, but it is shown only when the podcast has at
                // least one episode.
                podcastsCountView.setVisibility(podcast.ttEmissions > 0 ? View.VISIBLE : View.GONE);

                if (podcast.ttNewEmissions > 0) {
                    newPodcastsLayout.setVisibility(View.VISIBLE);
                    newPodcastsCountView.setText(activity.getString(R.string.new_podcasts, String.valueOf(podcast.ttNewEmissions)));
                } else
                    newPodcastsLayout.setVisibility(View.GONE);

                viewCountView.setText(String.valueOf(podcast.nbVisionnage));
                favCountView.setText(String.valueOf(podcast.nbFavoris));

                // The heart icon and the colour of the favourites count follow isFavoris, and are
                // reapplied on each bind because holders are reused.
                if (podcast.isFavoris) {
                    favIcon.setImageResource(R.mipmap.coeur_list_bleu);
                    favCountView.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
                } else {
                    favIcon.setImageResource(R.mipmap.coeur_list_gris);
                    favCountView.setTextColor(ContextCompat.getColor(activity, R.color.gris_list));
                }


                // An empty logo URL loads the grey placeholder directly, so a recycled holder
                // never keeps the previous podcast's image.
                if (!podcast.logo.equals("")) {
                    Picasso.get().load(podcast.logo).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(logo);
                } else {
                    Picasso.get().load(R.mipmap.note_carre_gris).fit().centerCrop().into(logo);
                }

                // Listeners are set again on each bind, so they always act on the podcast now
                // shown in this holder.
                favoritesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local state changes before the update is sent. Example: a podcast
                        // with 5 favourites that is not a favourite becomes a favourite with 6.
                        // The FollowUpdater then sends the new state, and the full redraw shows
                        // it.
                        podcast.isFavoris = !podcast.isFavoris;
                        if (podcast.isFavoris)
                            podcast.nbFavoris++;
                        else
                            podcast.nbFavoris--;
                        FollowUpdater followUpdater = new FollowUpdater(activity.podcastService);
                        followUpdater.update(podcast.isFavoris, podcast);
                        notifyDataSetChanged();
                    }
                });

                notifText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notification flag is flipped locally, and the new value goes through
                        // an UnfollowUpdater. notifyDataSetChanged then restyles the toggle
                        // through bind.
                        podcast.withNotif = !podcast.withNotif;
                        UnfollowUpdater unfollowUpdater = new UnfollowUpdater(activity.podcastService);
                        unfollowUpdater.update(podcast.withNotif, podcast);
                        notifyDataSetChanged();
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is counted by the activity's ads manager before the listener
                        // opens the podcast.
                        activity.adsManager.addAction();
                        clickListener.onPodcastClicked(podcast);
                    }
                });


                if (favoritesMode) {
                    if (podcast.withNotif) {
                        notifText.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
                        notifText.setBackgroundResource(R.drawable.bt_follow_bleu);
                    } else {
                        notifText.setBackgroundResource(R.drawable.bt_follow_gris);
                        notifText.setTextColor(ContextCompat.getColor(activity, R.color.gris_list));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for both banner and promo rows, which share the cell_ads layout. The AdConfig is built
     * from the cached user id and a link string resource.
     */
    public class AppAdHolder extends PromoViewHolder {

        public AppAdHolder(View view, int viewType) {
            super(activity, view,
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

            // A font error in this holder shows its message in a toast but still leaves a usable
            // holder.
            try {
                applyFonts(viewType, activity.getAssetManager());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public String getSponsoredLabel() {
            return activity.getString(R.string.app_name);
        }

        @Override
        public int getIconResId() {
            return R.mipmap.ic_launcher;
        }

    }

    /**
     * Wraps the cell_ads_admob layout for native ad rows; the NativeAdView with id una is passed
     * to the base holder.
     */
    public class AdmobHolder extends NativeAdViewHolder {

        public AdmobHolder(View view, int viewType) {
            super(activity, view,
                    (ImageView) view.findViewById(R.id.native_icon_image),
                    (TextView) view.findViewById(R.id.tv_titre),
                    (TextView) view.findViewById(R.id.tv_description),
                    (TextView) view.findViewById(R.id.tv_sponsored),
                    view.findViewById(R.id.native_ad_call_to_action),
                    null,
                    (NativeAdView) view.findViewById(R.id.una)
            );

            try {
                // Fonts are applied by the base holder for this view type; failures are reported
                // as in AppAdHolder.
                applyFonts(viewType, activity.getAssetManager());
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

}
