// Stand-in for the IronSource SDK (not served here): written from the app's calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * The SDK's static entry points. With an app key given to init, a banner or an interstitial
 * loads a placeholder; without, the load fails. A shown interstitial reports shown, then closed.
 */
public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String appKey = "";
    private static boolean consent;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    /**
     * This stub only stores the key: the activity and the listed ad units are ignored and nothing
     * is initialized or contacted, unlike the IronSource SDK, which starts the given ad units for
     * that app key.
     */
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key == null ? "" : key;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * No ad is fetched here: readiness depends only on whether init stored a non-empty key, while
     * the real SDK requests an interstitial from its ad networks.
     */
    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        final boolean ok = !appKey.isEmpty();
        main.post(() -> {
            interstitialReady = ok;
            if (listener == null) return;
            if (ok) listener.onInterstitialAdReady();
            else listener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() was not called with an app key"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            if (listener != null) listener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No interstitial ready"));
            return;
        }
        interstitialReady = false;
        main.post(() -> {
            if (listener == null) return;
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            main.post(listener::onInterstitialAdClosed);
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        final boolean ok = !appKey.isEmpty();
        main.post(() -> {
            if (banner.getBannerListener() == null) return;
            if (ok) banner.getBannerListener().onBannerAdLoaded();
            else banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "init() was not called with an app key"));
        });
    }
}
