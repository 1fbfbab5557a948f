/*
 * Coordinates ad display across the IRON, ADMOB and GARLETIA networks for one activity. initialize
 * must run first: it stores the activity, config, store and listeners, and builds the network
 * order. onLaunch then either only sets up rewarded ads or runs the one-time launch sequence of
 * banner, open-app, interstitial and native requests. getRegie creates each network manager lazily
 * and gives it a listener that hands failures to the next network (through getNextRegie, or the
 * consumable remainingRegies for regular natives) and passes results to the NativeListener.
 * addAction counts user actions and calls showInter on a count or time cadence, while checkConsent
 * and the consent dialogs end in applyConsent.
 */
package evnelia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ravencorp.ravenesslibrary.gestionapp.objet.GrpdPays;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewUpdateApp;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.toolkit.FontManager;
import app.toolkit.SettingsStore;
import garletia.view.GarleTia;
import evnelia.consent.NotreConsentFirst;
import evnelia.consent.NotreConsentSecond;
import evnelia.res.DrawableRes;
import evnelia.res.LayoutRes;
import evnelia.res.ViewIds;
import evnelia.review.ReviewCallback;
import evnelia.review.ReviewHelper;

/**
 * Subclasses supply the banner container ids, the two consent dialog pages and the consent text;
 * everything else is shared state driven by initialize and onLaunch.
 */
public abstract class EvneLia {
    /**
     * When true, showInterAction and addAction return at once and onLaunch only sets up rewarded
     * ads; set by initialize and setAdsRemoved.
     */
    boolean adsRemoved;
    protected Activity activity;
    /**
     * Managers created lazily by getRegie, keyed by network name; showInterAction walks this map,
     * so only networks already requested can show an interstitial.
     */
    Map<String, AdManagerBase> regies = new HashMap<>();
    public ParamGestionApp param;
    /**
     * Set to param only when UPDATE_APP_NATIVE is on, and attached as the ad data of the update
     * item.
     */
    public ParamGestionApp updateParam = null;
    protected NativeListener nativeListener;
    public String appKey;
    private boolean ratingDisplayed;
    /**
     * When true, runPub shows at most the banner and reports no interstitial, and initReward does
     * nothing.
     */
    private boolean onlyBanner;
    public boolean loadingRunning;
    private Application application;
    protected ConsentCallback consentCallback;
    private String privacyUrl;
    /**
     * Copied onto each AdMobManager when createRegie builds it, so it must be set before the first
     * ADMOB request.
     */
    public int adChoicesPlacement = 1;
    ReviewHelper reviewManager;
    /**
     * Guards runPub so the launch ad sequence runs at most once per instance.
     */
    private boolean runDone = false;
    public boolean consentGranted = false;
    public boolean interAtLaunchDone = false;
    /**
     * Set after the first ADMOB native result or failure; see the chaining rule in getRegie's
     * onNativeLoaded.
     */
    public boolean admobNativeDone = false;
    /**
     * Becomes true once a regular native load returns at least one item; requestNative reads it to
     * decide on the fallback banner.
     */
    boolean hasNativeAds = false;
    /**
     * Makes the at-launch native interstitial fire only for the first queued ad.
     */
    boolean nativeInterLaunched = false;
    /**
     * In this class it is only read, to tag consent analytics event names.
     */
    boolean viaMenu = false;
    /**
     * Current personalized-ads choice. applyConsent and checkConsent set it, the generic page-2
     * checkbox toggles it, and createRegie passes its value at construction time to each new
     * manager.
     */
    boolean personalizedAds = false;
    /**
     * Action counter for addAction's cadence. Launch native interstitials, forceShowInterAtLaunch
     * and onBringToFront set it to INTER_FIRST + INTER_RECURRENT, so the next count-based
     * interstitial waits a full INTER_RECURRENT actions.
     */
    private int actionCount = 0;
    /**
     * Round-robin position in nativeAds for the next native interstitial; showInterAction wraps it
     * to 0.
     */
    private int nativeIndex = 0;
    public String appName = "";
    /**
     * Built once in initialize from REGIE_ORDER plus defaults. It always holds IRON, ADMOB and
     * GARLETIA, each once, so its size is 3.
     */
    private List<String> orderedRegies = new ArrayList<>();
    /**
     * Snapshot of orderedRegies that getNextRegieNative consumes; each entry it returns is
     * removed, so each entry is handed out for regular natives once.
     */
    private List<String> remainingRegies = new ArrayList<>();
    /**
     * Queue of native-interstitial ads, cycled by showInterAction.
     */
    private List<ObjRecyclerViewAbstract> nativeAds = new ArrayList<>();
    /**
     * Every native item received, of both kinds plus the update item; getNativeAds returns this
     * list itself.
     */
    private List<ObjRecyclerViewAbstract> loadedNativeAds = new ArrayList<>();
    GarleTia.BannerListener promoListener;
    RewardListener rewardListener;
    protected GarleTia.InterFactory promoCallback = null;
    /**
     * Epoch seconds of the last displayed interstitial; it stays 0 until one shows, which keeps
     * addAction on the count-based cadence.
     */
    private long lastInterTime = 0;
    protected SettingsStore statsStore;
    /**
     * Passed only to the AdMobManager.
     */
    private String applovinKey = "";
    private String publisherId = "";
    protected FontManager styler;

    public EvneLia(String applovinKey) {
        this.applovinKey = applovinKey;
    }

    /**
     * Chooses the network to try after currentRegie failed, given the configured preferred network
     * nextRegie. An empty currentRegie restarts from the head of the list. An empty result means
     * no fallback is left. Example with order [ADMOB, GARLETIA, IRON]: current=ADMOB and
     * preferred=ADMOB gives GARLETIA, while current=IRON and preferred=ADMOB gives "" because
     * index 3 is out of range.
     */
    private String getNextRegie(String origin, String currentRegie, String nextRegie) {
        String nextRegieResult = "";
        // Either index is -1 when the name is not in orderedRegies; if both names are missing and
        // current is not empty, the equal-index branch below returns "".
        int indexOfNextRegie = orderedRegies.indexOf(nextRegie);
        int indexOfCurrentRegie = orderedRegies.indexOf(currentRegie);
        // Full chain for order [ADMOB, GARLETIA, IRON] with preferred GARLETIA: GARLETIA fails
        // gives ADMOB, ADMOB fails gives IRON, and IRON fails gives "".
        if (currentRegie.equals("")) {
            nextRegieResult = orderedRegies.get(0);
        } else if (indexOfNextRegie == indexOfCurrentRegie) {
            if (indexOfNextRegie > 0) {
                nextRegieResult = orderedRegies.get(0);
            } else if (indexOfNextRegie == 0) {
                nextRegieResult = orderedRegies.get(1);
            }
        } else {
            // Current lies after the preferred network, so walk forward one slot; an unknown
            // preferred name (-1) always lands here.
            if (indexOfCurrentRegie > indexOfNextRegie) {
                if (++indexOfCurrentRegie < orderedRegies.size()) {
                    nextRegieResult = orderedRegies.get(indexOfCurrentRegie);
                }
            } else {
                // Preferred is the very next slot, so skip over it. Example: order [ADMOB,
                // GARLETIA, IRON], preferred GARLETIA, current ADMOB gives IRON.
                if ((indexOfCurrentRegie + 1) == indexOfNextRegie) {
                    if ((indexOfCurrentRegie + 2) < orderedRegies.size()) {
                        nextRegieResult = orderedRegies.get(indexOfCurrentRegie + 2);
                    }
                } else {
                    // Preferred is two or more slots ahead, so take the next slot; the branch
                    // above skips the preferred one once it is next.
                    nextRegieResult = orderedRegies.get(indexOfCurrentRegie + 1);
                }
            }
        }

        Log.i("MY_DEBUG_G_PUB", "getNextRegie => type=" + origin + " fromRegie=" + currentRegie + " fromParam=" + nextRegie + " nextRegie=" + nextRegieResult);
        return nextRegieResult;
    }

    /**
     * Regular-native fallback that ignores currentRegie when choosing: it removes and returns the
     * preferred network if it is still listed, else the head, and returns "" once the list is
     * empty. Example: with [ADMOB, GARLETIA, IRON] and preferred GARLETIA, calls return GARLETIA,
     * ADMOB, IRON, then "".
     */
    private String getNextRegieNative(String origin, String currentRegie, String nextRegie) {
        String nextRegieResult = "";
        int indexOfNextRegie = remainingRegies.indexOf(nextRegie);
        // A preferred name already handed out, or unknown, falls back to the head of what remains.
        if (indexOfNextRegie < 0) indexOfNextRegie = 0;
        if (!remainingRegies.isEmpty()) {
            nextRegieResult = remainingRegies.get(indexOfNextRegie);
            remainingRegies.remove(indexOfNextRegie);
        }
        Log.i("MY_DEBUG_G_PUB", "getNextRegieNative => type=" + origin + " fromRegie=" + currentRegie + " fromParam=" + nextRegie + " nextRegie=" + nextRegieResult);
        return nextRegieResult;
    }

    /**
     * The three supported network names; initialize uses them both to filter REGIE_ORDER and to
     * append missing names.
     */
    private List<String> defaultRegieOrder() {
        List<String> array = new ArrayList<>();
        array.add("IRON");
        array.add("ADMOB");
        array.add("GARLETIA");
        return array;
    }

    /**
     * Rewarded ads come only from IRON and need a rewardListener; onLaunch also calls this when
     * ads were removed.
     */
    private void initReward() {
        Log.i("MY_DEBUG_G_PUB", "EvneLia:initReward REWARD_ACTIVATE=" + param.REWARD_ACTIVATE);
        if (!onlyBanner && rewardListener != null) {
            if (param.REWARD_ACTIVATE) {
                AdManagerBase ironRegie = getRegie("IRON");
                ironRegie.initReward(rewardListener);
            }
        }
    }

    /**
     * Banner fallback, called from onBannerFailed with the failing network. When no network
     * remains, the container height is set to 0. Exceptions are printed and swallowed.
     */
    private void requestBanner(String currentRegie) {
        try {
            Log.i("MY_DEBUG_G_PUB", "EvneLia requestBanner getNextRegie");
            String nextRegie = getNextRegie("'banner'", currentRegie, param.getRegieBanner());
            if (!nextRegie.equals("")) {
                Log.i("MY_DEBUG_G_PUB", "EvneLia requestBanner=" + nextRegie);
                getRegie(nextRegie).showBanner((LinearLayout) activity.findViewById(bannerViewId()));
            } else {
                // Only the layout height is changed; the container keeps any views it holds.
                activity.findViewById(bannerViewId()).getLayoutParams().height = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Interstitial fallback. When every network is exhausted, or on error, onInterNotAvailable still
     * fires so the caller is never left waiting.
     */
    private void requestInter(String currentRegie) {
        try {
            String nextRegie = getNextRegie("inter", currentRegie, param.getRegieInter());
            Log.i("MY_DEBUG_G_PUB", "EvneLia requestInter getNextRegie => nextRegie");
            if (!nextRegie.equals("")) {
                // The chosen network reports back through onLoaded or onInterFailed, and the
                // latter calls this again with that network.
                getRegie(nextRegie).requestInterstitial();
            } else {
                nativeListener.onInterNotAvailable();
            }
        } catch (Exception ex) {
            nativeListener.onInterNotAvailable();
            ex.printStackTrace();
        }
    }

    /**
     * Regular-native fallback driven by remainingRegies rather than the fixed order. It runs after
     * every native failure, and after a success when MULTIPLE_NATIVE or NATIVE_INTER_ACTIVATE is
     * on.
     */
    private void requestNative(String currentRegie) {
        try {
            Log.i("MY_DEBUG_G_PUB", "EvneLia requestNative getNextRegie");
            String nextRegie = getNextRegieNative("native", currentRegie, param.getRegieNative());
            if (!nextRegie.equals("")) {
                getRegie(nextRegie).loadNativeAd(false);
            } else {
                // Once every network is used and no native item arrived, show a banner instead,
                // but only when the regular banner is off, so runPub showed none.
                if (!hasNativeAds && param.BANNER_IF_NO_NATIVE_ACTIVATE && !param.BANNER_ACTIVATE) {
                    getRegie(param.getRegieBanner()).showBanner((LinearLayout) activity.findViewById(bannerViewId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native-interstitial fallback in the fixed order of getNextRegie; when no network is left it
     * stops without telling the listener.
     */
    private void requestNativeInter(String currentRegie) {
        try {
            Log.i("MY_DEBUG_G_PUB", "EvneLia requestNativeInter getNextRegie");
            String nextRegie = getNextRegie("nativeInter", currentRegie, param.getRegieNative());
            if (!nextRegie.equals("")) {
                getRegie(nextRegie).loadNativeAd(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Launch sequence run at most once: banner, open-app ad, classic interstitial or its
     * unavailability signal, regular natives, native interstitials, then rewarded ads. Each step
     * has its own activation flag and a minimum launch count from statsStore. Each also has its
     * own try block, so one failing step does not skip the rest.
     */
    private void runPub() {
        Log.i("MY_DEBUG_G_PUB", "EvneLia:evnelia_runPub.runDone=" + runDone);
        if (runDone) {
            return;
        }
        // Set before any work, so a repeated call returns at the top.
        runDone = true;
        FlurryAgent.logEvent("evnelia_runPub");

        int nbLaunch = statsStore.getLaunchCount();
        Log.i("MY_DEBUG_G_PUB", "EvneLia:BANNER_ACTIVATE:" + param.BANNER_ACTIVATE + ":" + param.getRegieBanner() + " nbLaunch=" + nbLaunch + " NB_LAUNCH_MIN_FOR_DISPLAYING_BANNER=" + param.NB_LAUNCH_MIN_FOR_DISPLAYING_BANNER);
        // Example: with NB_LAUNCH_MIN_FOR_DISPLAYING_BANNER 3, launches 1 and 2 show no banner and
        // launch 3 does.
        if (param.BANNER_ACTIVATE && (nbLaunch >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_BANNER)) {
            try {
                AdManagerBase adManagerBase = getRegie(param.getRegieBanner());
                LinearLayout layout = activity.findViewById(bannerViewId());
                adManagerBase.showBanner(layout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.i("MY_DEBUG_G_PUB", "EvneLia:onlyBanner:" + onlyBanner);
        if (!onlyBanner) {
            try {
                // Ouverture de l'application
                Log.i("MY_DEBUG_G_PUB", "EvneLia:OPEN_APP_ACTIVATE=" + param.OPEN_APP_ACTIVATE + " param.ADMOB_OPEN_APP=" + param.getAdmobOpenAd());
                // The open-app ad always goes through ADMOB and needs an ADMOB open-app unit id;
                // it uses the interstitial launch threshold.
                if (param.OPEN_APP_ACTIVATE || param.getOpenAppInsteadOfInter()) {
                    if (nbLaunch >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER && !param.getAdmobOpenAd().equals("")) {
                        AdManagerBase adManagerBase = getRegie("ADMOB");
                        adManagerBase.launchOpenAd();
                    }
                }
            } catch (Exception ex) {
                Log.e("MY_DEBUG_G_PUB", "checkNative:" + ex.getMessage());
            }

            try {
                // intersticiel
                Log.i("MY_DEBUG_G_PUB", "EvneLia:INTER_ACTIVATE:" + param.INTER_ACTIVATE + ":" + param.getRegieInter() + " nbLaunch=" + nbLaunch + " NB_LAUNCH_MIN_FOR_DISPLAYING_INTER=" + param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER);
                // When native interstitials are on, or the flag or launch count blocks it, no
                // classic request is made and onInterNotAvailable fires at once.
                if (!param.NATIVE_INTER_ACTIVATE && param.INTER_ACTIVATE && (nbLaunch >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER)) {
                    getRegie(param.getRegieInter()).requestInterstitial();
                } else {
                    nativeListener.onInterNotAvailable();
                }
            } catch (Exception ex) {
                nativeListener.onInterNotAvailable();
                Log.e("MY_DEBUG_G_PUB", "checkLaunchIntersticiel:" + ex.getMessage());
            }

            try {
                // Natif
                Log.i("MY_DEBUG_G_PUB", "EvneLia:NATIVE_ACTIVATE=" + param.NATIVE_ACTIVATE + "=" + param.getRegieNative() + " multipleNative=" + param.MULTIPLE_NATIVE + " first=" + param.POSITION_FIRST_NATIVE + " next=" + param.getPositionNextNative() + " nbLaunch=" + nbLaunch + " NB_LAUNCH_MIN_FOR_DISPLAYING_NATIVE=" + param.NB_LAUNCH_MIN_FOR_DISPLAYING_NATIVE);
                // The first native request goes straight to the preferred network; its result or
                // failure then starts the fallback chain in getRegie's listener.
                if (param.NATIVE_ACTIVATE && (nbLaunch >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_NATIVE)) {
                    AdManagerBase adManagerBase = getRegie(param.getRegieNative());
                    adManagerBase.loadNativeAd(false);
                }
            } catch (Exception ex) {
                Log.e("MY_DEBUG_G_PUB", "checkNative:" + ex.getMessage());
            }

            try {
                // Natif inter
                Log.i("MY_DEBUG_G_PUB", "EvneLia:NATIVE_INTER_ACTIVATE=" + param.NATIVE_INTER_ACTIVATE + "=" + param.getRegieNative() + " multipleNative=" + param.MULTIPLE_NATIVE + " first=" + param.POSITION_FIRST_NATIVE + " next=" + param.getPositionNextNative() + " nbLaunch=" + nbLaunch + " NB_LAUNCH_MIN_FOR_DISPLAYING_INTER=" + param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER);
                // Native interstitials share the interstitial launch threshold, not the native
                // one.
                if (param.NATIVE_INTER_ACTIVATE && (nbLaunch >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_INTER)) {
                    AdManagerBase adManagerBase = getRegie(param.getRegieNative());
                    adManagerBase.loadNativeAd(true);
                }
            } catch (Exception ex) {
                Log.e("MY_DEBUG_G_PUB", "checkNative:" + ex.getMessage());
            }
        } else {
            // With onlyBanner, the interstitial is reported unavailable straight away.
            nativeListener.onInterNotAvailable();
        }

        // Rewarded setup runs after the other steps whatever onlyBanner is; initReward checks it
        // itself.
        initReward();
    }

    /**
     * Maps BANNIERE_POSITION to the subclass's container id; the match is case-sensitive, so any
     * value other than TOP or MIDDLE gives the bottom container.
     */
    private int bannerViewId() {
        if (param.BANNIERE_POSITION.equals("TOP")) {
            return getTopBannerId();
        } else if (param.BANNIERE_POSITION.equals("MIDDLE")) {
            return getMiddleBannerId();
        } else {
            return getBottomBannerId();
        }
    }

    /**
     * Records a consent choice in personalizedAds and in the consent SDK, notifies consentCallback
     * and logs the accept or refuse event name. It makes no call on managers already built, which
     * received personalizedAds at construction time.
     */
    private void applyConsent(boolean consent, String eventAccept, String eventRefuse) {
        try {
            personalizedAds = consent;
            // true stores PERSONALIZED and false stores NON_PERSONALIZED.
            ConsentInformation.getInstance(application).setConsentStatus(consent ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
            consentCallback.onConsentChanged(consent);
            if (consent) {
                FlurryAgent.logEvent(eventAccept);
            } else {
                FlurryAgent.logEvent(eventRefuse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("MY_DEBUG_G_PUB", "consent = " + consent);
    }

    /**
     * Native-interstitial ads are queued. The first one is shown at launch only once, and
     * actionCount jumps to INTER_FIRST + INTER_RECURRENT so the interstitial cadence restarts from
     * there. Regular native ads are handed to the listener through onNativeLoaded.
     */
    private void addNativeAd(boolean nativeTwo, ObjRecyclerViewAbstract ad) {
        if (nativeTwo) {
            nativeAds.add(ad);
            if (param.NATIVE_INTER_AT_LAUNCH && !nativeInterLaunched) {
                actionCount = param.INTER_FIRST + param.INTER_RECURRENT;
                nativeInterLaunched = true;
                nativeListener.onNativeInterReady(nativeAds.get(nativeIndex));
                nativeIndex++;
            }
        } else {
            // Regular items are forwarded only while NATIVE_ACTIVATE is on; the update item from
            // initialize also passes through here.
            if (param.NATIVE_ACTIVATE) {
                nativeListener.onNativeLoaded(ad);
            }
        }
    }

    /**
     * With NOTRE_GRPD_V2 enabled, the subclass dialogs open after a timer delay of 100 ms when
     * isDelayed is true, else 1000 ms; otherwise the generic page 1 opens at once on the calling
     * thread. The timer fires off the UI thread, which is why DelayedConsentTask posts back to it.
     */
    private void displayConsent(boolean force, boolean isDelayed) {
        Log.i("MY_DEBUG_G_PUB", "EvneLia:displayConsent.npa=" + force);
        if (param.NOTRE_GRPD_V2.ENABLED) {
            Timer timer = new Timer();
            // Each call creates its own Timer for this single task.
            timer.schedule(new DelayedConsentTask(this, force), isDelayed ? 100 : 1000);
        } else {
            openConsentPage1(force);
        }
    }

    /**
     * Shows the subclass's first consent page and wires its listener: a direct answer is applied,
     * while the next-page action opens the second page with npa and dismisses the first. Dialogs
     * need the UI thread, which ConsentRunnable provides. onDisplayed fires right after the first
     * page is shown.
     */
    final void displayNotreConsent(boolean npa) {
        Log.i("MY_DEBUG_G_PUB", "EvneLia:displayNotreConsent.forceNpa=" + npa);
        NotreConsentFirst dialog = getNotreConsentFirst();
        dialog.setListener(new NotreConsentFirst.FirstPageListener() {
            @Override
            public void onConsent(boolean consent) {
                // Page 1 and page 2 answers log distinct event names, each tagged with viaMenu.
                applyConsent(consent, "notre_consent accepted page 1 via_menu=" + viaMenu, "notre_consent refused page 1 via_menu=" + viaMenu);
            }

            @Override
            public void onNextPage() {
                NotreConsentSecond dialog2 = getNotreConsentSecond(npa);
                dialog2.setListener(new NotreConsentSecond.SecondPageListener() {
                    @Override
                    public void onConsent(boolean consent) {
                        applyConsent(consent, "notre_consent accepted page 2 via_menu=" + viaMenu, "notre_consent refused page 2 via_menu=" + viaMenu);
                    }
                });
                dialog2.show(param.NOTRE_GRPD_V2);
                dialog.dismiss();
            }
        });
        dialog.show(param.NOTRE_GRPD_V2);

        consentCallback.onDisplayed();
    }

    /**
     * Returns the cached manager for a name, creating it on first use and attaching one listener
     * that closes over that name, so each fallback starts from the network that reported. An
     * unknown name makes createRegie return null, and setListener then throws a
     * NullPointerException.
     */
    protected AdManagerBase getRegie(String regie) {
        if (!regies.containsKey(regie)) {
            AdManagerBase adManagerBase = createRegie(regie);
            adManagerBase.setListener(new AdManagerBase.AdEventListener() {
                @Override
                public void onLoaded(boolean launchInterAtLaunch) {
                    // The flag passed by the manager is forwarded unchanged to the host.
                    nativeListener.onInterLoaded(launchInterAtLaunch);
                }

                @Override
                public void onNativeLoaded(boolean isInterstitial, List<ObjRecyclerViewAbstract> adItems) {
                    // Every item is kept for getNativeAds before being routed by kind.
                    loadedNativeAds.addAll(adItems);

                    for (ObjRecyclerViewAbstract ad : adItems) {
                        addNativeAd(isInterstitial, ad);
                    }
                    // Any non-ADMOB result chains to the next network, but ADMOB chains only on
                    // its first result; later ADMOB loads just deliver items.
                    if (!regie.equals("ADMOB") || !admobNativeDone) {
                        if (isInterstitial) {
                            // Native-interstitial results always chain, whatever MULTIPLE_NATIVE
                            // says.
                            requestNativeInter(regie);
                        } else {
                            if (adItems.size() > 0) {
                                hasNativeAds = true;
                            }
                            // Another regular native is requested only for multiple natives or
                            // when native interstitials are on.
                            if (param.MULTIPLE_NATIVE || param.NATIVE_INTER_ACTIVATE) {
                                requestNative(regie);
                            }
                        }
                    }
                    if (regie.equals("ADMOB")) {
                        admobNativeDone = true;
                    }
                }

                @Override
                public void onClosed() {
                    // Forwarded unchanged to the host.
                    nativeListener.onInterClosed();
                }

                @Override
                public void onDisplayed() {
                    nativeListener.onInterDisplayed();
                    // Stored in whole seconds to match INTER_X_SECONDES in addAction.
                    lastInterTime = System.currentTimeMillis() / 1000;
                    // Closes any soft keyboard held by the focused view; any failure here is
                    // ignored.
                    try {
                        if (activity.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onInterClicked() {
                    // Any click on an ad resets the session counter that moves GARLETIA to
                    // the front in initialize.
                    statsStore.resetSessionCount();
                }

                @Override
                public void onBannerClicked() {
                    statsStore.resetSessionCount();
                }

                @Override
                public void onBannerFailed() {
                    // Moves on to the banner network after this one in getNextRegie's order.
                    requestBanner(regie);
                }

                @Override
                public void onFailed(boolean isInterstitial, String message) {
                    Log.e("MY_DEBUG_G_PUB", "REGIE onNativeError:" + message);
                    if (isInterstitial) {
                        // A native failure chains like a success but never sets hasNativeAds; an
                        // ADMOB failure also uses up its one chaining turn.
                        requestNativeInter(regie);
                    } else {
                        requestNative(regie);
                    }
                    if (regie.equals("ADMOB")) {
                        admobNativeDone = true;
                    }
                }

                @Override
                public void onClickNative() {
                    // A native click both reaches the host and resets the session counter, like
                    // the other click callbacks.
                    nativeListener.onClickNative();
                    statsStore.resetSessionCount();
                }

                @Override
                public void onBringToFront() {
                    // Example: INTER_FIRST 3 and INTER_RECURRENT 5 set actionCount to 8, so on the
                    // count-based cadence the next interstitial comes at action 13.
                    actionCount = param.INTER_FIRST + param.INTER_RECURRENT;
                }

                @Override
                public void onInterFailed() {
                    // A failed interstitial, or open-app ad in its place, falls back to the next
                    // network's interstitial.
                    requestInter(regie);
                }
            });

            regies.put(regie, adManagerBase);
        }
        return regies.get(regie);
    }

    /**
     * Must run before onLaunch, checkConsent or any ad call. It stores everything, starts a review
     * request, builds orderedRegies and remainingRegies, and may route natives and interstitials
     * to GARLETIA. It also queues the update-app item and turns off launch interstitials when a
     * rating prompt is shown. It changes fields of paramGestionApp itself.
     */
    public void initialize(
            Application application,
            Activity activity,
            ParamGestionApp paramGestionApp,
            boolean ratingIsDisplayed,
            String appKey,
            boolean onlyBanner,
            boolean hasAdsRemoved,
            String appName,
            SettingsStore store,
            boolean loadingRunning,
            NativeListener nativeListener,
            RewardListener rewardListener,
            ConsentCallback consentCallback,
            GarleTia.InterFactory promoCallback,
            String privacyUrl,
            String publisherId,
            FontManager styler,
            GarleTia.BannerListener promoListener
    ) {
        Log.i("MY_DEBUG_G_PUB", "EvneLia.hasAdsRemoved=" + hasAdsRemoved);

        this.nativeListener = nativeListener;
        this.styler = styler;
        this.promoListener = promoListener;
        this.publisherId = publisherId;
        this.application = application;
        this.promoCallback = promoCallback;
        this.loadingRunning = loadingRunning;
        this.privacyUrl = privacyUrl;
        this.rewardListener = rewardListener;
        this.consentCallback = consentCallback;
        adsRemoved = hasAdsRemoved;
        this.activity = activity;
        this.appName = appName;
        statsStore = store;
        this.appKey = appKey;
        this.ratingDisplayed = ratingIsDisplayed;
        this.onlyBanner = onlyBanner;
        param = paramGestionApp;

        // The review request starts at once; both callbacks are empty, so its outcome is ignored
        // here.
        reviewManager = ReviewHelper.getInstance(activity).requestReview();
        reviewManager.addCallback(new ReviewCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int error) {
            }
        });

        // ordre des régies
        List<String> listeRegie = defaultRegieOrder();
        // Unknown names in REGIE_ORDER are dropped. Any defaults not listed are appended
        // afterwards. Example: "ADMOB;FOO" gives [ADMOB, IRON, GARLETIA].
        String[] regieOrder = paramGestionApp.REGIE_ORDER.split(";");
        if (regieOrder.length > 0) {
            for (String optRegie : regieOrder) {
                if (listeRegie.contains(optRegie)) {
                    orderedRegies.add(optRegie);
                }
            }
        }
        // Reached when REGIE_ORDER names no known network, for example "FOO": the order is then
        // ADMOB, GARLETIA, IRON, and the append loop below adds nothing.
        if (orderedRegies.isEmpty()) {
            orderedRegies.add("ADMOB");
            orderedRegies.add("GARLETIA");
            orderedRegies.add("IRON");
        }
        for (int i = 0; i < listeRegie.size(); i++) {
            if (!orderedRegies.contains(listeRegie.get(i))) {
                orderedRegies.add(listeRegie.get(i));
            }
        }

        Log.i("MY_DEBUG_G_PUB", "GarleTiaFirst param.NB_LAUNCH_WITHOUT_CLICK_PUB=" + paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB + " bddParam.getNbLaunchWithoutClick=" + store.getSessionCount());
        // After NB_LAUNCH_WITHOUT_CLICK_PUB sessions with no ad click, GARLETIA moves to the
        // front. This must happen before remainingRegies is copied.
        if ((paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB > 0) && (store.getSessionCount() >= paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB)) {
            // si l'auto promo n'est pas en premier
            if (!orderedRegies.get(0).equals("GARLETIA")) {
                Log.i("MY_DEBUG_G_PUB", "putGarleTiaFirst");
                // On le supprime et on l'ajoute en premier
                for (int i = 0; i < orderedRegies.size(); i++) {
                    if (orderedRegies.get(i).equals("GARLETIA")) {
                        orderedRegies.remove(i);
                        break;
                    }
                }
                orderedRegies.add(0, "GARLETIA");
            }
        }
        // Taken after all reordering, so getNextRegieNative consumes the final order independently
        // of orderedRegies.
        remainingRegies.addAll(orderedRegies);

        for (String regie : orderedRegies) {
            Log.i("MY_DEBUG_G_PUB", "orderRegie=" + regie);
        }

        Log.i("MY_DEBUG_G_PUB", "bddParam.getNbLaunchWithoutClick=" + store.getSessionCount());
        Log.i("MY_DEBUG_G_PUB", "param.NB_LAUNCH_WITHOUT_CLICK_PUB=" + paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB);
        // The same condition also routes native and interstitial requests straight to GARLETIA.
        if ((paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB > 0) && (store.getSessionCount() >= paramGestionApp.NB_LAUNCH_WITHOUT_CLICK_PUB)) {
            // These overwrite fields of the shared param object, so runPub and every fallback
            // afterwards read GARLETIA as the preferred network.
            paramGestionApp.setRegieNative("GARLETIA");
            paramGestionApp.setRegieInter("GARLETIA");
            Log.i("MY_DEBUG_G_PUB", "Mise en premier de l'auto promo");
        }

        // gestion update app
        if (paramGestionApp.UPDATE_APP_NATIVE) {
            // nativeListener is already assigned above, so the update item reaches onNativeLoaded
            // here, before any network loads, provided NATIVE_ACTIVATE is on.
            updateParam = paramGestionApp;
            ObjRecyclerViewAbstract update = new ObjRecyclerViewUpdateApp();
            update.adNative = updateParam;
            loadedNativeAds.add(update);
            addNativeAd(false, update);
        }

        Log.i("MY_DEBUG_G_PUB", "ratingIsDisplayed:" + ratingIsDisplayed);
        // When a rating prompt is shown at this launch, every at-launch interstitial flag is
        // cleared in param; addNativeAd then skips the launch native interstitial.
        if (ratingIsDisplayed) {
            paramGestionApp.FACEBOOK_INTER_AT_LAUNCH = false;
            paramGestionApp.IRON_INTER_AT_LAUNCH = false;
            paramGestionApp.ADMOB_INTER_AT_LAUNCH = false;
            paramGestionApp.NATIVE_INTER_AT_LAUNCH = false;
        }
    }

    /**
     * Generic second consent page: a checkbox toggles personalizedAds, the privacy link opens
     * privacyUrl in a browser, and OK applies personalizedAds through applyConsent and closes. Any
     * exception while building it is printed and swallowed.
     */
    public void openConsentPage2(boolean npa) {
        try {
            FlurryAgent.logEvent("openConsentGeneriquePage2");
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.consentPage2);
            FontManager.applyTypeface(dialog.findViewById(ViewIds.contentId), styler.getRegularFont());
            try {
                // Full-screen window with a transparent background; a failure here only loses that
                // styling.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            TextView textView = dialog.findViewById(ViewIds.messageId);
            textView.setTypeface(styler.getBoldFont());
            textView.setText(getConsentText());

            final TextView btnPage2 = dialog.findViewById(ViewIds.acceptPage2Id); // ok

            btnPage2.setTypeface(styler.getBoldFont());
            TextView textPage2 = dialog.findViewById(ViewIds.privacyLinkId); // information
            textPage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                    activity.startActivity(browserIntent);
                }
            });

            TextView mainText = dialog.findViewById(ViewIds.messageId);
            mainText.setTypeface(styler.getBoldFont());

            btnPage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the checkbox state at tap time, which may be false.
                    applyConsent(personalizedAds, "consent generique accepted page 1 via_menu=" + viaMenu, "consent generique refused page 1 via_menu=" + viaMenu);
                    dialog.dismiss();
                }
            });

            // The checkbox starts checked when npa is set, and personalizedAds follows it, so OK
            // applies the state displayed.
            personalizedAds = npa || personalizedAds;
            final ImageView checkbox = dialog.findViewById(ViewIds.checkboxId);
            checkbox.setImageResource(personalizedAds ? DrawableRes.checkedDrawable : DrawableRes.uncheckedDrawable);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the shared field, and the image is updated to match.
                    personalizedAds = !personalizedAds;
                    checkbox.setImageResource(personalizedAds ? DrawableRes.checkedDrawable : DrawableRes.uncheckedDrawable);
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Generic first consent page. Accept always passes true, so only the accept event name is ever
     * logged from here. More opens page 2 with the same npa and dismisses this page.
     */
    public void openConsentPage1(final boolean npa) {
        try {
            FlurryAgent.logEvent("openConsentGeneriquePage1");

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.consentPage1);
            FontManager.applyTypeface(dialog.findViewById(ViewIds.contentId), styler.getRegularFont());

            try {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            TextView textView = dialog.findViewById(ViewIds.messageId);
            textView.setTypeface(styler.getBoldFont());
            textView.setText(getConsentText());

            // Bouton d'accpet
            TextView textPage1 = dialog.findViewById(ViewIds.acceptPage1Id);
            textPage1.setTypeface(styler.getBoldFont());

            // Main text
            ((TextView) dialog.findViewById(ViewIds.messageId)).setTypeface(styler.getBoldFont());

            textPage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyConsent(true, "consent generique accepted page 1 via_menu=" + viaMenu, "consent generique refused page 1 via_menu=" + viaMenu);
                    dialog.dismiss();
                }
            });

            TextView textPage2 = dialog.findViewById(ViewIds.morePage1Id); // More
            textPage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConsentPage2(npa);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches to ad-free mode. Only the first call clears and zeroes the banner container; later
     * calls just set the flag again.
     */
    public void setAdsRemoved() {
        Log.i("DEBUG_MY_INAPP", "EvneLia:setAdsRemoved");
        if (!adsRemoved) {
            LinearLayout bannerView = activity.findViewById(bannerViewId());
            bannerView.removeAllViews();
            activity.findViewById(bannerViewId()).getLayoutParams().height = 0;
        }
        adsRemoved = true;
    }

    /**
     * Shows an interstitial for a user action, with no at-launch filter.
     */
    public boolean showInter() {
        return showInterAction(false);
    }

    /**
     * Prefers queued native interstitials, cycling through nativeAds. Otherwise it asks each
     * created manager in turn, at launch only those with isInterstitialAtLaunch, and stops at the
     * first that shows. The order follows HashMap iteration, not orderedRegies.
     */
    public boolean showInterAction(boolean launch) {
        if (adsRemoved) {
            return false;
        }

        try {
            // This path returns false even after handing an ad to the listener; only a classic
            // interstitial returns true.
            if (param.NATIVE_INTER_ACTIVATE && !nativeAds.isEmpty()) {
                // Wrap-around: with 2 queued ads and nativeIndex 2, the next ad shown is index 0.
                if (nativeIndex >= nativeAds.size()) nativeIndex = 0;
                nativeListener.onNativeInterReady(nativeAds.get(nativeIndex));
                nativeIndex++;
            } else {
                if (param.INTER_ACTIVATE) {
                    for (Map.Entry<String, AdManagerBase> entry : regies.entrySet()) {
                        if ((!launch || entry.getValue().isInterstitialAtLaunch())) {
                            if (entry.getValue().showInterstitial()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("MY_DEBUG_G_PUB", "showInterViaAddAction");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Counts a user action and may show an interstitial. Once one has been displayed and
     * INTER_X_SECONDES is non-zero, only elapsed time matters: any action at least
     * INTER_X_SECONDES seconds after the last display shows one. Otherwise the count rule applies.
     * Example with INTER_FIRST 3 and INTER_RECURRENT 5: actions 3, 8 and 13 show.
     */
    public void addAction() {
        if (adsRemoved) {
            return;
        }
        actionCount++;
        Log.i("MY_DEBUG_G_PUB", "addAction: nbActionEnCours=" + actionCount + " nbFirstAction=" + param.INTER_FIRST + " nbAutreAction=" + param.INTER_RECURRENT + " datePreviousInter=" + lastInterTime);
        try {
            if (param.INTER_ACTIVATE || param.NATIVE_INTER_ACTIVATE) {
                if (lastInterTime != 0 && param.INTER_X_SECONDES != 0) {
                    long intervalle = (System.currentTimeMillis() / 1000) - lastInterTime;
                    Log.i("MY_DEBUG_G_PUB", "addAction: diff=" + intervalle + " >= " + param.INTER_X_SECONDES);
                    if (intervalle >= param.INTER_X_SECONDES) {
                        Log.i("MY_DEBUG_G_PUB", "addAction: showInter INTER_X_SECONDES");
                        showInter();
                    }
                } else {
                    // With INTER_RECURRENT 0, neither the first nor any later count-based
                    // interstitial shows.
                    if ((param.INTER_FIRST > 0) && param.INTER_RECURRENT > 0 && (actionCount == param.INTER_FIRST)) {
                        // après nbFirstAction actions
                        Log.i("MY_DEBUG_G_PUB", "addAction: showInter first");
                        showInter();
                    } else {
                        // toutes les nbAutreAction action
                        if (param.INTER_RECURRENT > 0 && actionCount > param.INTER_FIRST && ((actionCount - param.INTER_FIRST) % param.INTER_RECURRENT) == 0) {
                            Log.i("MY_DEBUG_G_PUB", "addAction: showInter autre");
                            showInter();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set by checkConsent; applyConsent fetches its own instance.
     */
    private ConsentInformation consentInfo;

    /**
     * Asks the consent SDK for the stored status for publisherId, and a known status sets
     * personalizedAds directly. On UNKNOWN it shows the consent UI when GrpdPays asks for a popup,
     * the launch count reaches NB_LAUNCH_MIN_FOR_DISPLAYING_GRPD and either consent flow is
     * enabled. If no popup is shown, personalizedAds follows FORCE_NPA. A failed update only logs
     * and leaves personalizedAds unchanged.
     */
    public void checkConsent() {
        try {
            FlurryAgent.logEvent("evnelia_checkConsent");

            consentInfo = ConsentInformation.getInstance(application);
            consentInfo.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.onConsentInfoUpdated=" + consentStatus);
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        // GrpdPays is resolved from the activity.
                        GrpdPays grpdPays = EvneLia.this.param.getGrpdPays(activity);
                        Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.onConsentInfoUpdated.grpdPays.DISPLAY_POPUP=" + grpdPays.DISPLAY_POPUP);
                        Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.onConsentInfoUpdated.param.NOTRE_GRPD_V2.ENABLED=" + param.NOTRE_GRPD_V2.ENABLED);
                        Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.onConsentInfoUpdated.param.GOOGLE_GRPD=" + param.GOOGLE_GRPD);

                        if (grpdPays.DISPLAY_POPUP && (statsStore.getLaunchCount() >= param.NB_LAUNCH_MIN_FOR_DISPLAYING_GRPD)) {
                            if (param.NOTRE_GRPD_V2.ENABLED || param.GOOGLE_GRPD) {
                                FlurryAgent.logEvent("atLaunch_open_consent");

                                // true is passed on as npa to whichever dialog opens, and
                                // isDelayed false selects the 1000 ms timer delay.
                                displayConsent(true, false);
                                return;
                            }
                        }
                        if (param.NOTRE_GRPD_V2.ENABLED || param.GOOGLE_GRPD) {
                            // Popup not shown: ads are personalized unless the country forces
                            // non-personalized ones.
                            personalizedAds = !grpdPays.FORCE_NPA;
                        }
                    } else {
                        // Only PERSONALIZED counts as consent; NON_PERSONALIZED gives false.
                        personalizedAds = (consentStatus == ConsentStatus.PERSONALIZED);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.onFailedToUpdateConsentInfo=" + errorDescription);
                }
            });
        } catch (Exception ex) {
            Log.i("MY_DEBUG_G_PUB", "EvneLia:consentInformation.Exception=" + ex);
        }
    }

    /**
     * Factory behind getRegie; each manager receives personalizedAds as it is at creation. Any
     * other name returns null. Being protected, a subclass may override it.
     */
    protected AdManagerBase createRegie(String key) {
        if ("IRON".equals(key)) {
            return new IronRegie(this, application, activity, param.IRON_APP_KEY, param, personalizedAds);
        }
        if ("ADMOB".equals(key)) {
            AdMobManager manager = new AdMobManager(this, application, activity, param, applovinKey, personalizedAds);
            manager.adChoicesPlacement = adChoicesPlacement;
            return manager;
        }
        if ("GARLETIA".equals(key)) {
            return new GarleTia(application, activity, appKey, appName, param.AUTO_PROMO_ACTIVATE, param.hasAtLaunchGlobal(), this, promoCallback, param, promoListener);
        }
        return null;
    }

    /**
     * Entry point after initialize: with ads removed only rewarded ads are set up; otherwise the
     * once-only launch sequence runs.
     */
    public void onLaunch() {
        if (adsRemoved) {
            initReward();
        } else {
            runPub();
        }
    }

    /**
     * Tries a launch interstitial now and resets actionCount as a launch interstitial would; the
     * reset happens even when nothing is shown.
     */
    public boolean forceShowInterAtLaunch() {
        Log.i("MY_DEBUG_G_PUB", "EvneLia:forceShowInterAtLaunch");
        actionCount = param.INTER_FIRST + param.INTER_RECURRENT;
        return showInterAction(true);
    }

    /**
     * The list itself, not a copy; it grows as networks deliver items and includes the update
     * item.
     */
    public List<ObjRecyclerViewAbstract> getNativeAds() {
        return loadedNativeAds;
    }

    /**
     * Subclass hooks: the three banner container ids chosen by bannerViewId, the two V2 consent
     * pages, and the message for the generic pages.
     */
    public abstract int getTopBannerId();
    public abstract NotreConsentFirst getNotreConsentFirst();
    public abstract NotreConsentSecond getNotreConsentSecond(boolean npa);
    public abstract String getConsentText();
    public abstract int getBottomBannerId();

    public abstract int getMiddleBannerId();

    /**
     * Host callbacks: interstitial lifecycle, loaded native items, native interstitials ready to
     * show, and onInterNotAvailable when no interstitial will come from the launch sequence or the
     * fallback.
     */
    public interface NativeListener {
        void onInterClosed();
        void onInterDisplayed();
        void onNativeLoaded(ObjRecyclerViewAbstract ad);
        void onInterLoaded(boolean showAtLaunch);
        void onNativeInterReady(ObjRecyclerViewAbstract ad);
        void onInterNotAvailable();
        void onClickNative();
    }

    /**
     * In this class, onConsentChanged gets the choice from applyConsent and onDisplayed fires when
     * the V2 first page opens.
     */
    public interface ConsentCallback {
        void onConsentChanged(boolean personalised);
        void onDisplayed();
    }

    /**
     * Passed to the IRON manager by initReward.
     */
    public interface RewardListener {
        void onRewardStarted();
        void onRewardClosed();
        void onRewarded();
        void onAdShown();
    }
}
