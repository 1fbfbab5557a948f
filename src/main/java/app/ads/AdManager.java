/*
 * Coordinates an app's ads and launch popups at start-up. The constructor reads stored settings
 * and either shows a LoadingManager splash or, in notifier mode, goes straight to the popups.
 * startAds starts the ConsentTracker, and each of its results, success or failure, runs
 * applyParams to build an EvneLia instance from createAdsManager. EvneLia's callbacks set the
 * LoadingManager flags, and once the splash closes, at most one of the rating, remove-ads and
 * podcast popups is chosen. Subclasses supply views, resource ids and factories, and results reach
 * the app through AdManagerListener.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import evnelia.EvneLia;
import app.toolkit.FontManager;
import app.toolkit.SettingsStore;
import garletia.view.GarleTia;
import garletia.view.GarleTiaInterAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import update.UpdateDialog;
import tracking.ConsentTracker;
import tracking.ViewTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class AdManager {
    /**
     * Stays null until applyParams runs, and each applyParams call replaces it with a new
     * instance, so callers null-check it.
     */
    public EvneLia ads = null;
    /**
     * Copied onto each EvneLia instance built in applyParams, as interFlag is into consentGranted.
     * A later change only reaches the next instance.
     */
    public int adChoicesPlacement = 1;
    public boolean interFlag = false;

    GarleTia.BannerListener bannerListener;
    EvneLia.RewardListener rewardListener;
    private String privacyUrl;
    private String publisherId;
    public LoadingManager loadingManager;
    protected SettingsStore bddParam;
    private String adsKey;
    private ViewTracker viewTracker;
    private boolean isNotifier;
    /**
     * Set true once displaySplashOrPromo has chosen its popups, just before onUpdateRequested is
     * sent.
     */
    public boolean ready = false;
    UpdateDialog updateDialog = null;
    protected FontManager helper;
    protected AdManagerListener adapter;
    private ConsentTracker consentTracker;
    private ParamGestionApp paramGestionApp;
    boolean adsVisible;
    Application application;
    protected Activity activity;

    /**
     * The loading manager is started before the trackers are built, so an early onReady can run
     * while ads is still null.
     */
    public AdManager(Application application, Activity activity, String adsKey, boolean isNotifier, String baseUrl, SettingsStore bddParam, FontManager helper, AdManagerListener adapter, EvneLia.RewardListener rewardListener, String privacyUrl, String publisherId, GarleTia.BannerListener bannerListener) {
        Log.i("MY_DEBUG", "EvneLia");
        this.rewardListener = rewardListener;
        this.bannerListener = bannerListener;
        this.privacyUrl = privacyUrl;
        this.publisherId = publisherId;
        this.application = application;
        this.activity = activity;
        this.adsKey = adsKey;
        this.bddParam = bddParam;

        Log.i("MY_DEBUG_REWARD", "GestionApp.bddParam.isAdsRemoved=" + bddParam.isConsentGiven());
        Log.i("MY_DEBUG_REWARD", "GestionApp.bddParam.getTimeLeftRemoveAdsReward=" + bddParam.getRemainingTime());
        // True when consent is recorded or reward time remains. For example, consent false and
        // remaining time 0 gives false, which lets showUpdateDialog run.
        adsVisible = bddParam.isConsentGiven() || bddParam.getRemainingTime() > 0;
        this.isNotifier = isNotifier;

        this.helper = helper;
        this.adapter = adapter;
        // Starts from the stored parameters; applyParams later overwrites both this field and the
        // stored copy.
        ParamGestionApp param = paramGestionApp = bddParam.getGestionApp();
        // In notifier mode no LoadingManager is created, so loadingManager stays null and every
        // later use of it is guarded by !isNotifier.
        if (!isNotifier) {
            loadingManager = createLoadingManager(param, adsVisible, new LoadingManager.LoadingListener() {
                @Override
                public void onReady() {
                    Log.i("MY_DEBUG_G_PUB", "GestionApp:onRequestDisplayInter"
                            + " param.INTER_ACTIVATE=" + paramGestionApp.INTER_ACTIVATE
                            + " bddParam.getNbLaunch() >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER="
                            + (bddParam.getLaunchCount() >= paramGestionApp.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER));
                    try {
                        // The launch interstitial is tried only when ads exist, interstitials are
                        // active and the launch count has reached the minimum. Every other
                        // outcome, including a failed show or an exception, marks the interstitial
                        // closed so the splash stops waiting for a close.
                        if (ads != null && paramGestionApp.INTER_ACTIVATE
                                && bddParam.getLaunchCount() >= paramGestionApp.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER) {
                            if (paramGestionApp.hasAtLaunchGlobal()) {
                                // On success the splash keeps waiting until EvneLia reports
                                // onInterClosed, which sets the max-loaded flag.
                                boolean success = ads.forceShowInterAtLaunch();
                                if (!success) {
                                    loadingManager.markInterClosed();
                                }
                            } else {
                                loadingManager.markInterClosed();
                            }
                        } else {
                            loadingManager.markInterClosed();
                        }
                    } catch (Exception e) {
                        loadingManager.markInterClosed();
                    }
                }
                @Override
                public void onClosed() {
                    // Runs when the loading screen hides, so the popups come after it.
                    displaySplashOrPromo();
                }
            });
            loadingManager.show();
        } else {
            displaySplashOrPromo();
        }
        viewTracker = new ViewTracker(activity, adsKey, baseUrl);
        consentTracker = new ConsentTracker(activity, adsKey, baseUrl);
        // Both callbacks end in applyParams, the only place this class creates an EvneLia
        // instance.
        consentTracker.setListener(new ConsentTracker.ConsentListener() {
            @Override
            public void onError(String msg) {
                // On failure it falls back to the stored parameters and, unlike onParamsLoaded,
                // does not send onParamsChanged.
                ParamGestionApp param = bddParam.getGestionApp();
                AdManager.this.applyParams(param);
            }

            @Override
            public void onParamsLoaded(ParamGestionApp param) {
                applyParams(param);
                adapter.onParamsChanged(param);
            }
        });
        bddParam.incrementSessionCount();
    }

    public abstract String getAdsKey();

    public abstract EvneLia createAdsManager();

    /**
     * Shows the update dialog if due, then at most one popup in the order rating, remove-ads,
     * podcast. The && short-circuits, so later checks are skipped once one of them returns true.
     */
    private void displaySplashOrPromo() {
        showUpdateDialog();
        if (!showRatingPopup() && !showRemoveAdsPopup()) {
            showPodcastPopup();
        }
        ready = true;
        adapter.onUpdateRequested();
    }

    public abstract LoadingManager createLoadingManager(ParamGestionApp param, boolean adsVisible, LoadingManager.LoadingListener listener);

    private void showUpdateDialog() {
        Log.i("MY_DEBUG", "param.UPDATE_APP_SPLASH=" + paramGestionApp.UPDATE_APP_SPLASH);
        // Skipped when adsVisible is true, when the parameters turn it off, and in notifier mode.
        if (!adsVisible && paramGestionApp.UPDATE_APP_SPLASH && !isNotifier) {
            // Built on first need and reused, so a repeat call only re-shows it with the current
            // parameters.
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(activity.findViewById(getUpdateViewId()), helper.getRegularFont(), helper.getBoldFont(), activity, getIconResId(), getAdsKey());
            }
            updateDialog.show(paramGestionApp.UPDATE_APP_TITRE, paramGestionApp.UPDATE_APP_MESSAGE, paramGestionApp.UPDATE_APP_BUTTON, paramGestionApp.UPDATE_APP_CLOSE, paramGestionApp.UPDATE_APP_NEW_LINK, paramGestionApp.UPDATE_APP_SPLASH_BLOCK);
        }
    }

    public abstract int getUpdateViewId();

    private boolean showPodcastPopup() {
        boolean shown = false;
        if (!bddParam.isNotificationsEnabled() && paramGestionApp.POPUP_PODCAST_FIRST > 0) {
            // first due launch, then every POPUP_PODCAST_RECURRENT launches after the first period
            boolean launchOk = bddParam.getLaunchCount() == paramGestionApp.POPUP_PODCAST_FIRST || (
                    bddParam.getLaunchCount() > paramGestionApp.POPUP_PODCAST_FIRST + paramGestionApp.POPUP_PODCAST_RECURRENT &&
                            ((bddParam.getLaunchCount() - paramGestionApp.POPUP_PODCAST_FIRST) % paramGestionApp.POPUP_PODCAST_RECURRENT == 0));
            // With POPUP_PODCAST_FIRST 3 and POPUP_PODCAST_RECURRENT 5, launchOk holds at launches
            // 3, 13, 18 and 23. Launch 8 fails the strict greater-than test. A non-empty link is
            // also required.
            if (launchOk &&
                    paramGestionApp.garletia_popup_podcast != null && paramGestionApp.garletia_popup_podcast.link != null &&
                    !paramGestionApp.garletia_popup_podcast.link.isEmpty()) {
                shown = true;
                // The callback is posted to the UI thread, and the method returns true before it
                // runs.
                activity.runOnUiThread(() -> adapter.onPodcastPromoShown(paramGestionApp.garletia_popup_podcast));
            }
        }
        return shown;
    }

    private boolean showRemoveAdsPopup() {
        boolean shown = false;
        // Requires both stored flags false, no stored reward time, the feature on and a positive
        // first launch.
        if (!bddParam.isAnalyticsEnabled() && !bddParam.isConsentGiven() && bddParam.getStoredTime() == 0
                && paramGestionApp.REMOVE_ADS && paramGestionApp.REMOVE_ADS_FIRST > 0) {
            // Uses the same schedule as the podcast popup. With REMOVE_ADS_FIRST 4 and
            // REMOVE_ADS_RECURRENT 3, launches 4, 10 and 13 match, but 7 does not.
            boolean launchOk =
                    bddParam.getLaunchCount() == paramGestionApp.REMOVE_ADS_FIRST ||
                            (bddParam.getLaunchCount() > paramGestionApp.REMOVE_ADS_FIRST + paramGestionApp.REMOVE_ADS_RECURRENT &&
                                    (bddParam.getLaunchCount() - paramGestionApp.REMOVE_ADS_FIRST) % paramGestionApp.REMOVE_ADS_RECURRENT == 0);
            if (launchOk) {
                shown = true;
                activity.runOnUiThread(() -> adapter.onRemoveAdsRequested());
            }
        }
        return shown;
    }

    private boolean showRatingPopup() {
        if (isRatingDue()) {
            activity.runOnUiThread(() -> adapter.onRatingRequested());
            return true;
        }
        return false;
    }

    /**
     * Also passed to EvneLia in applyParams, where it is evaluated against the newly applied
     * parameters.
     */
    private boolean isRatingDue() {
        if (!bddParam.isIntroShown()) {
            // Never due once isIntroShown is true. Otherwise, RATING_FIRST 2 and RATING_RECURRENT
            // 4 give launches 2, 10 and 14, since 6 is not above 2 plus 4.
            boolean launchOk = bddParam.getLaunchCount() == paramGestionApp.RATING_FIRST || (
                    bddParam.getLaunchCount() > paramGestionApp.RATING_FIRST + paramGestionApp.RATING_RECURRENT &&
                            ((bddParam.getLaunchCount() - paramGestionApp.RATING_FIRST) % paramGestionApp.RATING_RECURRENT == 0));
            if (launchOk) {
                return true;
            }
        }
        return false;
    }

    public abstract int getIconResId();

    /**
     * Runs for every parameter result, so each call discards the previous EvneLia instance and
     * builds a new one. The stored copy is updated first, and the splash is told that parameters
     * have arrived, which its finish test needs.
     */
    private void applyParams(ParamGestionApp param) {
        paramGestionApp = param;
        if (!isNotifier)
            loadingManager.markParamLoaded();
        bddParam.setGestionApp(paramGestionApp);
        ads = createAdsManager();
        // The loading flag passed here is true only while the splash is still polling, and never
        // in notifier mode.
        ads.initialize(application, activity, paramGestionApp, isRatingDue(), adsKey, isNotifier, adsVisible, consentTracker.response.data, bddParam, !isNotifier && loadingManager.isRunning(),
                new EvneLia.NativeListener() {
                    @Override
                    public void onInterClosed() {
                        Log.i("MY_DEBUG", "gestionApp.evneLia.onInterDisplayed");
                        // A closed interstitial sets maxLoaded, which isInterClosed accepts, so
                        // the splash can finish once its other conditions hold.
                        if (!isNotifier)
                            loadingManager.markMaxLoaded();
                        adapter.onInterClosed();
                        if(ads != null) {
                            ads.checkConsent();
                        }
                    }

                    @Override
                    public void onNativeLoaded(ObjRecyclerViewAbstract orv) {
                        Log.i("MY_DEBUG", "bddParam.getRemoveAdsRewardTimestampMax=" + bddParam.getStoredTime());
                        // Forwarded only when isConsentGiven is false and no reward timestamp is
                        // stored.
                        if (!bddParam.isConsentGiven() && bddParam.getStoredTime() == 0) {
                            adapter.onNativeAdLoaded(orv);
                        }
                    }

                    @Override
                    public void onInterLoaded(boolean showAtLaunch) {
                        Log.i("MY_DEBUG", "gestionApp.evneLia.onInterLoaded");
                        if (!isNotifier) {
                            // interOk lets isInterReady pass, so onReady can fire once the minimum
                            // loading time is reached.
                            loadingManager.markInterOk();
                        }
                        // An interstitial not shown at launch leaves the loading screen no close to
                        // wait for.
                        if (!isNotifier && !showAtLaunch) {
                            loadingManager.markInterClosed();
                        }
                    }

                    @Override
                    public void onNativeInterReady(ObjRecyclerViewAbstract orv) {
                        adapter.onNativeAdReady(orv);
                    }
                    @Override
                    public void onInterNotAvailable() {
                        Log.i("MY_DEBUG", "gestionApp.evneLia.onInterNotAvaliable");
                        // With no interstitial there is nothing to close, so the splash stops
                        // waiting for one.
                        if (!isNotifier) {
                            loadingManager.markInterClosed();
                        }
                        if(ads != null) {
                            ads.checkConsent();
                        }
                    }
                    @Override
                    public void onInterDisplayed() {
                    }
                    @Override
                    public void onClickNative() {
                        adapter.onClickNative();
                    }
                }, rewardListener, new EvneLia.ConsentCallback() {
                    @Override
                    public void onConsentChanged(boolean consent) {
                        // A consent change is tracked as "1" or "0". A displayed consent screen is
                        // tracked as "-1" below.
                        viewTracker.track(consent ? "1" : "0");
                        AdManager.this.onRewardChanged(consent);
                    }

                    @Override
                    public void onDisplayed() {
                        viewTracker.track("-1");
                    }
                }, new GarleTia.InterFactory() {
                    @Override
                    public GarleTiaInterAbstract create(Campagne param) {
                        return createCampaignView(param);
                    }
                }, privacyUrl, publisherId, helper, bannerListener);
        ads.consentGranted = interFlag;
        ads.adChoicesPlacement = adChoicesPlacement;
        ads.onLaunch();
        // Listeners receive NOTRE_GRPD_V2.ENABLED each time parameters are applied, including the
        // fallback after an error.
        adapter.onConsentChanged(paramGestionApp.NOTRE_GRPD_V2.ENABLED);
    }

    public void addAction() {
        if (ads != null)
            ads.addAction();
    }

    public List<ObjRecyclerViewAbstract> getAdItems() {
        // Before parameters arrive, ads is null and a fresh empty list is returned, so callers can
        // iterate without a null check.
        return ads != null ? ads.getNativeAds() : new ArrayList<>();
    }

    public abstract GarleTiaInterAbstract createCampaignView(Campagne param);

    public ParamGestionApp getParam() {
        // Falls back to a default-constructed ParamGestionApp when no parameters are held.
        return paramGestionApp != null ? paramGestionApp : new ParamGestionApp();
    }

    public void startAds() {
        // The ConsentTracker's callbacks are what run applyParams, so ads are not built until this
        // is called.
        consentTracker.start();
    }

    public void resumeAds() {
        // Sets adsVisible, which later update-dialog checks and later applyParams calls read, and
        // passes the change to the current EvneLia if one exists.
        adsVisible = true;
        if (ads != null) {
            ads.setAdsRemoved();
        }
    }

    public abstract void onRewardChanged(boolean status);

    /**
     * Callbacks that deliver ads, popups and parameter changes to the app. The three popup
     * callbacks are posted to the UI thread.
     */
    public interface AdManagerListener {
        void onNativeAdReady(ObjRecyclerViewAbstract nativeView);

        void onInterClosed();

        void onRemoveAdsRequested();

        void onRatingRequested();

        void onUpdateRequested();

        void onParamsChanged(ParamGestionApp params);

        void onPodcastPromoShown(Campagne param);

        void onConsentChanged(boolean status);

        void onNativeAdLoaded(ObjRecyclerViewAbstract orv);

        void onClickNative();
    }
}
