/*
 * Drives one ad network's SDK for banner, interstitial and rewarded-video ads behind the shared
 * ad-manager base type, relaying SDK callbacks to the inherited listener and, for rewards, to a
 * caller-supplied listener on the UI thread. Each request method first initialises the SDK for its
 * own ad unit with the stored app key, then registers a callback and starts or awaits a load.
 * Interstitials request themselves again after each close. One interstitial may be shown
 * automatically on its first load, guarded by flags shared with the owning EvneLia manager. Native
 * ads are not offered and fail at once.
 */
package evnelia;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import app.toolkit.CodedException;

public class IronRegie extends AdManagerBase {
    /**
     * App key passed to every SDK init; an empty value makes the banner and interstitial requests
     * fail before any SDK call.
     */
    String appKey;
    /**
     * Starts from the IRON_INTER_AT_LAUNCH setting and is cleared once the automatic show has been
     * attempted, so later loads report onLoaded(false).
     */
    boolean launchInterAtLaunch;
    /**
     * Banner view from the latest showBanner call; each call replaces it, and the load callback
     * reads this field, not a local copy.
     */
    IronSourceBannerLayout banner;
    /**
     * Owning manager whose interAtLaunchDone and loadingRunning flags are read and written by the
     * interstitial-ready callback.
     */
    EvneLia adManager;

    public IronRegie(EvneLia adManager, Application application, Activity activity, String ironAppKey, ParamGestionApp paramGestionApp, boolean consentGiven) {
        super(application, activity, paramGestionApp);
        this.launchInterAtLaunch = paramGestionApp.IRON_INTER_AT_LAUNCH;
        this.appKey = ironAppKey;
        this.adManager = adManager;
        // Consent is only ever set to true here; when it is not given, no consent call is made at
        // all.
        if (consentGiven) {
            IronSource.setConsent(true);
        }
        Log.i("MY_DEBUG", "MyIronSource : appKey="+ appKey + " launchInterAtLaunch="+launchInterAtLaunch);
    }

    @Override
    public boolean isInterstitialAtLaunch() {
        return launchInterAtLaunch;
    }

    @Override
    public void loadNativeAd(boolean isForNativeInter){
        // This network serves no native ads. The listener is answered at once with a fixed
        // message, and the native-interstitial flag is passed through unchanged.
        if(null != listener) listener.onFailed(isForNativeInter,"Not implemented");
    }

    @Override
    public void initReward(final EvneLia.RewardListener rewardListener) {
        Log.e("MY_DEBUG", "MyIronSource.getReward");
        // Initialises the SDK for rewarded video with the stored key, then registers the listener
        // below.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(final boolean b) {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAvailabilityChanged.available=" + b);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( b ) {
                            rewardListener.onRewardStarted();
                        }else{
                            rewardListener.onRewardClosed();
                        }
                    }
                });
            }
            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdOpened");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardListener.onAdShown();
                    }
                });
            }

            // Closing, starting, ending, show failures and clicks are only logged; the reward
            // listener hears only of availability, the ad being shown and the reward.
            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdRewarded.placement=" + placement);
                // Grants the reward through onRewarded on the UI thread; no other callback here
                // reports that the user earned it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rewardListener.onRewarded();
                    }
                });
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdShowFailed.error=" + ironSourceError);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.e("MY_DEBUG", "MyIronSource.getReward.onRewardedVideoAdClicked.placement="+placement);
            }
        });
    }

    @Override
    public boolean showInterstitial(){
        // Shows only when the SDK reports a loaded interstitial; the boolean lets callers, such as
        // the launch path below, tell a real show from a no-op.
        if(IronSource.isInterstitialReady()){
            IronSource.showInterstitial();
            Log.i("MY_DEBUG", "MyIronSource.showInter.true");
            return true;
        }else{
            Log.i("MY_DEBUG", "MyIronSource.showInter.false");
            return false;
        }
    }

    @Override
    public void showBanner(final LinearLayout adContainerView) {
        Log.i("MY_DEBUG", "MyIronSource  launchBanner");
        try {
            // Guard checks throw CodedException so they share the failure path below: log, then
            // onBannerFailed if a listener is set. A null key throws from equals and reaches the
            // generic catch with the same outcome.
            if(appKey.equals("")) throw new CodedException("MyIronSource pas d'appKey");
            if (!params.IRON_BANNER_ENABLED) throw new CodedException("MyIronSource IRON_BANNER_ENABLED not true");
            IronSource.init(activity, appKey, IronSource.AD_UNIT.BANNER);
            // A fresh SMART-sized banner is created on every call and stored in the field before
            // its listener is attached.
            banner = IronSource.createBanner(activity, ISBannerSize.SMART);
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.i("MY_DEBUG", "launchBanner MyIronSource  onAdLoaded");
                    // Clearing the container first means it holds only this banner; adding a view
                    // that already sits in a parent would throw.
                    adContainerView.removeAllViews();
                    adContainerView.addView(banner);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.e("MY_DEBUG", "launchBanner MyIronSource  onError:" + ironSourceError.getErrorMessage());
                    if (listener != null) listener.onBannerFailed();
                }

                @Override
                public void onBannerAdClicked() {
                    Log.i("MY_DEBUG", "launchBanner MyIronSource  onAdClicked");
                    if (listener != null) listener.onBannerClicked();
                }

                // Presentation, dismissal and leaving the app are ignored for banners.
                @Override
                public void onBannerAdScreenPresented() {

                }

                @Override
                public void onBannerAdScreenDismissed() {

                }

                @Override
                public void onBannerAdLeftApplication() {

                }
            });
            // The load is asynchronous; its outcome arrives only through the listener above, so
            // the container stays unchanged until onBannerAdLoaded.
            IronSource.loadBanner(banner);
        } catch (CodedException e) {
            Log.e("MY_DEBUG", "launchBanner MyIronSource  Exception:" + e.getMessage());
            if (listener != null) listener.onBannerFailed();
        } catch (Exception e) {
            Log.e("MY_DEBUG", "launchBanner MyIronSource  Exception:" + e.getMessage());
            e.printStackTrace();
            if (listener != null) listener.onBannerFailed();
        }
    }

    @Override
    public void requestInterstitial() {
        Log.i("MY_DEBUG", "MyIronSource  launchInter");
        try {
            // Same guards as the banner path. Both end in onInterFailed before any SDK call is
            // made.
            if(appKey.equals("")) throw new CodedException("MyIronSource  pas d'appKey");
            if (!params.IRON_INTER_ENABLED) throw new CodedException("MyIronSource IRON_INTER_ENABLED not true");
            IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
            // Each request registers a new interstitial listener, so the callbacks below belong to
            // the latest call.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    Log.e("MY_DEBUG", "MyIronSource  launchInter onError="+ironSourceError.getErrorMessage());
                    if( null != listener ) listener.onInterFailed();
                }

                // Show failures are not forwarded, so the inherited listener hears of no failure
                // once an ad was ready.
                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onInterstitialAdReady() {
                    Log.i("MY_DEBUG", "MyIronSource  launchInter onAdLoaded launchInterAtLaunch="+launchInterAtLaunch+" evneLia.interAtLaunchDone="+ adManager.interAtLaunchDone);
                    // Listeners receive the launch flag as it stands at load time; it is true only
                    // until the automatic show has been attempted.
                    if( null != listener ) listener.onLoaded(launchInterAtLaunch);
                    if( launchInterAtLaunch ){
                        // adManager.interAtLaunchDone serves as the shared guard. The launch
                        // interstitial is therefore shown at most once for the ad manager, and
                        // never while the loading screen runs.
                        if( !adManager.interAtLaunchDone && !adManager.loadingRunning ){
                            Log.i("MY_DEBUG", "MyIronSource : launchInterAtLaunch showInter");
                            // onBringToFront follows only a show that actually started.
                            if(showInterstitial()){
                                if( null != listener ) listener.onBringToFront();
                            }
                            // Both flags are set whether or not showInterstitial returned true, so
                            // the automatic show is attempted once.
                            launchInterAtLaunch = false;
                            adManager.interAtLaunchDone = true;
                        }
                    }
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    if( null != listener ) listener.onClosed();
                    // Closing starts a full new request (init, new listener, load); if the guards
                    // now fail, onInterFailed follows the close.
                    requestInterstitial();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    if( null != listener ) listener.onDisplayed();
                }

                @Override
                public void onInterstitialAdClicked() {
                    if( null != listener ) listener.onInterClicked();
                }
            });
            IronSource.loadInterstitial();
        }
        catch(CodedException e){
            // Guard failures report onInterFailed without logging; other exceptions are logged
            // first.
            if(null != listener) listener.onInterFailed();
        }
        catch (Exception e) {
            Log.e("MY_DEBUG", "MyIronSource  launchBanner Exception:"+e.getMessage());
            if( null != listener ) listener.onInterFailed();
        }
    }
}
