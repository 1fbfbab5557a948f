/*
 * Defines the shape every ad provider shares: subclasses get the application, activity and
 * parameter object at construction and implement the interstitial, native and banner calls. They
 * report ad events through one listener, which is set after construction. The reward and open-ad
 * hooks do nothing unless a subclass overrides them.
 */
package evnelia;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.List;

public abstract class AdManagerBase {
    protected Application application;
    protected Activity activity;
    protected ParamGestionApp params;
    /**
     * Null until setListener is called.
     */
    protected AdEventListener listener = null;

    /**
     * Callbacks through which a provider reports loads, displays, closes, clicks and failures;
     * isForNativeInter tells which native request an event belongs to.
     */
    public interface AdEventListener {
        void onLoaded(boolean launchInterAtLaunch);
        void onDisplayed();
        void onClosed();
        void onFailed(boolean isForNativeInter, String message);
        void onInterClicked();
        void onBannerClicked();
        void onBannerFailed();
        void onInterFailed();
        void onBringToFront();
        void onNativeLoaded(boolean isForNativeInter, List<ObjRecyclerViewAbstract> recyclerData);
        void onClickNative();
    }

    public AdManagerBase(Application application, Activity activity, ParamGestionApp params) {
        this.application = application;
        this.activity = activity;
        this.params = params;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }
    public abstract void requestInterstitial();
    public abstract boolean showInterstitial();
    public abstract boolean isInterstitialAtLaunch();
    public abstract void loadNativeAd(boolean isForNativeInter);
    public abstract void showBanner(LinearLayout bannerLayout);
    /**
     * Empty by default, so a subclass that does not override it ignores the reward listener.
     */
    public void initReward(EvneLia.RewardListener listener) {
    }

    /**
     * Empty by default; AdMobManager overrides it to set up an app-open ad.
     */
    public void launchOpenAd() {
    }
}
