/*
 * Puts the Google Mobile Ads SDK behind AdManagerBase. The constructor reads unit ids and flags
 * from the parameter object and initializes the SDK. Callers then load and show interstitials,
 * load native ads through NativeAdLoader, place adaptive banners, or set up an app-open ad that
 * can stand in for the interstitial. Every request is built by the static buildAdRequest, which
 * also pushes consent settings into several mediation adapters. The interstitial and open-ad load
 * callbacks check interAtLaunchDone and loadingRunning on the shared EvneLia, and the first one
 * that passes sets interAtLaunchDone, which blocks later automatic shows.
 */
package evnelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import app.popup.PopupArguments;
import app.toolkit.CodedException;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jirbo.adcolony.AdColonyAdapter;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;
import com.ravencorp.ravenesslibrary.gestionapp.objet.AppOpenManager;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobManager extends AdManagerBase {
    static String secondaryNativeId ="4813EE06431F04ACFBFD86D3205B311F";
    static String primaryNativeId="33faabc1-d129-4666-a7dc-54367806e5fa";
    /**
     * Passed as npa to every buildAdRequest call; when true, the AdMob extras carry npa=1 and
     * consent is sent to the AppLovin and InMobi adapters.
     */
    boolean nonPersonalized;
    /**
     * Starts as the parameter value and is set to false after the first automatic launch attempt,
     * so later loads do not show an ad on their own.
     */
    boolean launchInterAtLaunch;
    /**
     * An empty string disables that format: each load path checks for "" and reports a failure
     * instead of calling the SDK.
     */
    String bannerId;
    String interId;
    String nativeId;
    int maxNativeAds;
    /**
     * The banner listener reads this field when the ad loads rather than capturing it per call, so
     * a load that finishes after a later showBanner call goes into the newer container.
     */
    LinearLayout bannerContainer;

    EvneLia evneLia;
    /**
     * Collects native ads from regular requests across loads; ads for the native interstitial go
     * only to the listener and are not kept here.
     */
    public List<ObjRecyclerViewAbstract> nativeAds =  new ArrayList<>();
    /**
     * Passed to NativeAdLoader, which uses it as the AdChoices placement.
     */
    public int adChoicesPlacement=1;
    /**
     * Holds a loaded interstitial until it is shown; it is set to null on display or on a failed
     * load, and showInterstitial then returns false.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created only by launchOpenAd when an open-ad id is configured; while it is null,
     * showInterstitial uses the interstitial instead.
     */
    private AppOpenManager appOpenManager;

    public AdMobManager(EvneLia evneLia, Application application, Activity activity, ParamGestionApp params, String applovinKey, boolean npa) {
        super(application, activity, params);

        // AppLovin setup is skipped for an empty key; any exception here, a null key included, is
        // printed and construction goes on.
        try {
            if(!applovinKey.isEmpty()) {
                AppLovinSdk.getInstance(applovinKey, new AppLovinSdkSettings(application), activity).initializeSdk();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchInterAtLaunch = params.ADMOB_INTER_AT_LAUNCH;
        this.nonPersonalized = npa;
        this.evneLia = evneLia;
        this.bannerId = params.getAdmobBanner();
        maxNativeAds = params.ADMOB_MAX_NATIVE;
        this.interId = params.getAdmobInter();
        this.nativeId = params.getAdmobNative();
        Log.i("MY_DEBUG", "MyAdMob: bannerEnabled="+this.bannerId +" interEnabled="+this.interId +" native_id="+this.nativeId+" launchInterAtLaunch="+launchInterAtLaunch+" npa="+nonPersonalized);
        try {
            // With all three ids empty the SDK is never initialized; the exception goes straight
            // to the catch, which only prints it.
            if(this.bannerId.equals("") && this.interId.equals("") && this.nativeId.equals("")) {
                throw new CodedException("pas d'id admob");
            }
            MobileAds.initialize(activity);
            MobileAds.setAppMuted(true);
            // Registers a fixed test device id in the global request configuration, so that device
            // receives test ads.
            List<String> testDeviceIds = Arrays.asList("CE830076D0D016FE199FADBE339C379B");
            RequestConfiguration configurationTest = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configurationTest);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request used by banners, interstitials and native ads. facebookUseNativeBanner is
     * passed as true only by NativeAdLoader and adds native_banner to the Facebook extras. Besides
     * setting the AdMob npa extra, npa changes the global consent state of the AdColony, AppLovin
     * and InMobi adapters, so each call also affects later requests through those adapters.
     */
    public static AdRequest buildAdRequest(boolean facebookUseNativeBanner, boolean npa, Context context) {
        Bundle extras = new Bundle();
        if(facebookUseNativeBanner) {
            extras.putBoolean("native_banner", true);
        }
        Bundle extrasAdmob = new Bundle();
        if (npa) {
            extrasAdmob.putString("npa", "1");
        }
        // GDPR is always marked as required for AdColony; its consent string is "1" when npa is
        // true and "0" otherwise.
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        appOptions.setPrivacyFrameworkRequired("GDPR", true);
        appOptions.setPrivacyConsentString("GDPR", npa ? "1" : "0");
        // Only the npa branch touches AppLovin and InMobi; with npa false, their consent settings
        // stay as an earlier call left them.
        if (npa) {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        }
        if (npa) {
            JSONObject consent = new JSONObject();
            try {
                consent.put("gdpr_consent_available", true);
                consent.put("gdpr", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InMobiConsent.updateGDPRConsent(consent);
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extrasAdmob)
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .addNetworkExtrasBundle(ApplovinAdapter.class,
                        new AppLovinExtras.Builder().setMuteAudio(true).build()
                )
                .addNetworkExtrasBundle(MoPubAdapter.class,
                        new MoPubAdapter.BundleBuilder().build())
                .addNetworkExtrasBundle(InMobiAdapter.class,
                        new Bundle())
                .addNetworkExtrasBundle(AdColonyAdapter.class, PopupArguments.createBundle())
                .build();
    }

    /**
     * Derives the banner width in dp from the display metrics. For example, 1080 pixels at density
     * 2.625 gives 411.43, which the cast truncates to 411. The SDK then returns the anchored
     * adaptive size for that width in the current orientation.
     */
    private AdSize buildBannerSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Adaptive anchored banner size for the screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, adWidth);
    }


    @Override
    public boolean isInterstitialAtLaunch() {
        return params.ADMOB_INTER_AT_LAUNCH;
    }

    @Override
    public void loadNativeAd(boolean isForNativeInter) {
        Log.i("MY_DEBUG","MyAdmob: getNative isForNativeInter="+isForNativeInter);
        try {
            // An empty native id is reported through onFailed with the exception's message;
            // nothing is thrown to the caller.
            if(this.nativeId.equals("")) {
                throw new CodedException("pas native_id Admob ");
            }
            NativeAdLoader nativeAdLoader = new NativeAdLoader();
            nativeAdLoader.loadNativeAds(
                    isForNativeInter,
                    nativeId,
                    adChoicesPlacement,
                    activity,
                    primaryNativeId,
                    secondaryNativeId,
                    params.ADMOB_MAX_NATIVE, new NativeAdLoader.NativeAdListener() {
                        @Override
                        public void onNativeFailed(boolean isForNativeInter, String message) {
                            listener.onFailed(isForNativeInter, message);
                        }

                        @Override
                        public void onNativeLoaded(boolean isForNativeInter, List<ObjRecyclerViewAbstract> recyclerData) {
                            // Only regular native ads are kept in nativeAds; native-interstitial
                            // ads are handed to the listener and not kept.
                            if(!isForNativeInter) {
                                nativeAds.addAll(recyclerData);
                            }
                            listener.onNativeLoaded(isForNativeInter, recyclerData);
                        }

                        @Override
                        public void onClickNative() {
                            listener.onClickNative();
                        }
                    },nonPersonalized
            );

        } catch(CodedException ce) {
            if(listener !=null) {
                listener.onFailed(isForNativeInter, ce.getMessage());
            }
        } catch (Exception ex) {
            Log.e("MY_DEBUG","MyAdmob: Native  isForNativeInter="+isForNativeInter+"   Exception:" + ex.getMessage());
            if(listener !=null) {
                listener.onFailed(isForNativeInter, ex.getMessage());
            }
        }
    }

    @Override
    public void showBanner(LinearLayout bannerContainer) {
        Log.i("MY_DEBUG", "MyAdMob launchBanner");
        this.bannerContainer=bannerContainer;

        try {
            if(this.bannerId.equals("")) {
                throw new CodedException("pas d'bannerEnabled admob");
            }
            final AdView adView = new AdView(this.activity);
            AdSize adSize = buildBannerSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId(this.bannerId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("MY_DEBUG", "MyAdMob.launchBanner.onAdLoaded");
                    // Clearing the container first means it holds only the most recently loaded
                    // banner.
                    AdMobManager.this.bannerContainer.removeAllViews();
                    AdMobManager.this.bannerContainer.addView(adView);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.e("MY_DEBUG", "MyAdMob.onAdFailedToLoad errorCode=" + errorCode);
                    if (listener != null) {
                        listener.onBannerFailed();
                    }
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onBannerClicked();
                    }
                }
            });

            AdRequest request = buildAdRequest(false, nonPersonalized, activity);
            adView.loadAd(request);
        } catch (Exception e) {
            // Any setup failure, an empty banner id included, is reported as onBannerFailed, the
            // same event a load failure sends.
            if(listener !=null) {
                listener.onBannerFailed();
            }
        }
    }

    @Override
    public void launchOpenAd() {
        Log.i("MY_DEBUG","MyAdMob: launchOpenAd getAdmobOpenAd="+params.getAdmobOpenAd());
        if(!params.getAdmobOpenAd().equals("")) {
            try {
                appOpenManager = new AppOpenManager(this.application, params.getAdmobOpenAd(),
                        new AppOpenManager.onEventAds() {
                            @Override
                            public void onLoaded() {
                                Log.i("MY_DEBUG","MyAdMob.launchOpenAd onLoaded");
                                if(params.getOpenAppInsteadOfInter()) {
                                    if(listener!=null) {
                                        // onLoaded gets the launch flag before the check below can
                                        // clear it.
                                        listener.onLoaded(launchInterAtLaunch);
                                        // Shows at most once at launch: the flag is cleared and
                                        // interAtLaunchDone set even if nothing was shown.
                                        if(launchInterAtLaunch && !evneLia.interAtLaunchDone && !evneLia.loadingRunning) {
                                            Log.i("MY_DEBUG", "MyAdMob.launchOpenAd showInter");
                                            // onBringToFront is sent only when showInterstitial
                                            // reports that an ad was actually shown.
                                            if(showInterstitial()) {
                                                if(listener!=null) {
                                                    listener.onBringToFront();
                                                }
                                            }
                                            launchInterAtLaunch=false;
                                            evneLia.interAtLaunchDone = true;
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onError() {
                                if(params.getOpenAppInsteadOfInter()) {
                                    if(listener!=null) {
                                        listener.onInterFailed();
                                    }
                                }
                            }

                            @Override
                            public void displayAtBringToFront() {
                                Log.i("MY_DEBUG", "MyAdMob.launchOpenAd displayAtBringToFront");
                                if (params.getOpenAppInsteadOfInter()) {
                                    if(listener!=null) {
                                        listener.onBringToFront();
                                    }
                                }
                            }

                            @Override
                            public void onDisplayed() {
                                Log.i("MY_DEBUG","MyAdMob.launchOpenAd onDisplayed");
                                if(params.getOpenAppInsteadOfInter()) {
                                    if(listener!=null) {
                                        listener.onDisplayed();
                                    }
                                }
                            }

                            @Override
                            public void onClosed() {
                                Log.i("MY_DEBUG","MyAdMob.launchOpenAd onClosed");
                                if (params.getOpenAppInsteadOfInter()) {
                                    if(listener!=null) {
                                        listener.onClosed();
                                    }
                                }
                            }
                        }, params.OPEN_APP_ACTIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestInterstitial() {
        Log.i("MY_DEBUG","MyAdMob.requestInter interId="+this.interId+" getOpenAppInsteadOfInter()="+params.getOpenAppInsteadOfInter());

        try {
            if (params.getOpenAppInsteadOfInter()) {
                Log.i("MY_DEBUG", "pas d'inter car remplacé par open ad");
                return;
            }
            if (this.interId.equals("")) {
                throw new CodedException("pas d'interEnabled admob");
            }
            InterstitialAd.load(activity,this.interId, buildAdRequest(false, nonPersonalized, activity),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd _interstitialAd) {

                            Log.i("MY_DEBUG", "MyAdMob.interstitial.onAdLoaded launchInterAtLaunch="+launchInterAtLaunch+" evneLia.interAtLaunchDone="+evneLia.interAtLaunchDone );

                            interstitialAd = _interstitialAd;
                            // Attached as soon as the ad arrives, before any show, so display and
                            // dismissal of this ad are reported.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.i("MY_DEBUG", "adMob.interstitial.onAdDismissedFullScreenContent");
                                    if(listener!=null) {
                                        listener.onClosed();
                                    }
                                    // Requesting again on dismissal keeps a new ad coming for the
                                    // next showInterstitial call.
                                    requestInterstitial();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    if(listener!=null) {
                                        listener.onDisplayed();
                                    }
                                    // Cleared once displayed, so the same ad object cannot be
                                    // shown twice; showInterstitial returns false until the next
                                    // load completes.
                                    interstitialAd = null;
                                }
                            });

                            // On the launch load the flag passed here is still true, even when the
                            // ad is shown automatically just below.
                            if(listener!=null) {
                                listener.onLoaded(launchInterAtLaunch);
                            }
                            // Same one-time launch rule as the open ad: needs the flag on, nothing
                            // shown yet and no loading screen running.
                            if(launchInterAtLaunch && !evneLia.interAtLaunchDone && !evneLia.loadingRunning) {
                                Log.i("MY_DEBUG", "MyAdMob.launchInterAtLaunch showInter");
                                if(showInterstitial()) {
                                    if(listener!=null) {
                                        listener.onBringToFront();
                                    }
                                }
                                launchInterAtLaunch=false;
                                evneLia.interAtLaunchDone = true;
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("MY_DEBUG", "adMob.interstitial.onAdFailedToLoad=" + loadAdError.getMessage());
                            // Drops any ad held from an earlier load, so showInterstitial returns
                            // false after a failed load.
                            interstitialAd = null;
                            if(listener!=null) {
                                // Load failures are reported as onInterFailed, not onFailed, in
                                // every failure path here.
                                listener.onInterFailed();
                            }
                        }
                    });
        }catch(CodedException ce) {
            // An empty interstitial id and any other setup exception both end in onInterFailed,
            // the same event a load failure sends.
            if(listener !=null) {
                listener.onInterFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(listener !=null) {
                listener.onInterFailed();
            }
        }
    }

    @Override
    public boolean showInterstitial() {
        if (params.getOpenAppInsteadOfInter() &&appOpenManager!=null) {
            Log.i("MY_DEBUG", "MyAdMob.launchOpenAd showAdIfAvailable");
            boolean showAdIfAvailable = appOpenManager.showAdIfAvailable();
            Log.i("MY_DEBUG", "MyAdMob.launchOpenAd showAdIfAvailable =>" + showAdIfAvailable);
            return showAdIfAvailable;
        } else if(interstitialAd !=null) {
            // true means the show was requested; the actual display is reported later through
            // onAdShowedFullScreenContent.
            interstitialAd.show(activity);
            Log.i("MY_DEBUG", "MyAdMob.showInter.true");
            return true;
        }
        Log.i("MY_DEBUG", "MyAdMob.showInter.false");
        return false;
    }
}
