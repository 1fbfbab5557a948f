/*
 * Shows promotional campaigns in three slots, interstitial, native and banner, and reports each
 * outcome to listener. The constructor builds one AutoPromoLoader without starting it.
 * requestInterstitial starts that loader, and its callback stores interCampaign and, while
 * showInterAtLaunch is set, may show it at once. After the interstitial is dismissed, launched is
 * reset and a new request starts the loader again. Native and banner calls create a fresh loader
 * on each call. The enabled flag gates only the interstitial and native requests; showBanner never
 * checks it.
 */
package garletia.view;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewGarleTia;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import evnelia.AdManagerBase;
import evnelia.EvneLia;
import java.util.ArrayList;
import java.util.List;

import evnelia.res.LayoutRes;
import evnelia.res.ViewIds;
import loader.AutoPromoLoader;
import loader.BannerLoader;
import loader.ImpressionTracker;
import loader.NativeLoader;

/**
 * GarleTia
 * Gestion des insterstitiels / native / banner d'GarleTia
 */
public class GarleTia extends AdManagerBase
{
  /**
   * Replaced on every native onLoaded callback, so with overlapping native requests it holds
   * whichever campaign arrived last.
   */
  public Campagne nativeCampaign = null;
  /**
   * Written only by the interstitial loader callback; showInterstitial shows it only when it is
   * non-null and has is true.
   */
  public Campagne interCampaign = null;
  public Campagne bannerCampaign = null;
  public Campagne popupCampaign = null;
  /**
   * Set once requestInterstitial has started the loader, and cleared only when a shown
   * interstitial is dismissed, so repeated requests in between start nothing.
   */
  private boolean launched = false;
  /**
   * When false, requestInterstitial and loadNativeAd report failure instead of loading.
   */
  private boolean enabled = false;
  /**
   * Cleared after the first launch attempt, so a later onLoaded never shows an interstitial by
   * itself.
   */
  private boolean showInterAtLaunch;
  private InterFactory interFactory;
  private BannerListener bannerListener;
  String zoneId, secret;
  AutoPromoLoader garleTiaLoader;

  /**
   * Constructeur
   */
  public GarleTia(Application application,final Activity activity,String zoneId,String secret,
                   boolean enabled,boolean showInterAtLaunch,final EvneLia evneLia,
                   InterFactory interFactory,
                   ParamGestionApp pParams,BannerListener bannerListener)
  {
    super(application, activity, pParams);

    this.showInterAtLaunch = showInterAtLaunch;
    this.secret = secret;
    this.zoneId = zoneId;
    this.interFactory = interFactory;
    this.bannerListener = bannerListener;
    // Any exception while building the loader is reported as a failed interstitial instead of
    // escaping the constructor.
    try
    {
      Log.e("MY_DEBUG_AP","enabled="+enabled);
      this.enabled = enabled;
      // Only created here; requestInterstitial is what starts it.
      garleTiaLoader = new AutoPromoLoader(activity,zoneId,secret);
      garleTiaLoader.setListener(new AutoPromoLoader.LoaderListener()
      {
        @Override
        public void onError(String error)
        {
          listener.onInterFailed();
        }

        @Override
        public void onLoaded(Campagne campaign)
        {
          interCampaign = campaign;
          // A campaign whose has is false counts as no fill and is reported as a failed
          // interstitial.
          if (interCampaign.has)
          {
            // We inform the listener that Auto promo is loaded
            listener.onLoaded(GarleTia.this.showInterAtLaunch);
            if (GarleTia.this.showInterAtLaunch)
            {
              // The launch interstitial is skipped once one was tried, or while the loading screen
              // runs.
              if (!evneLia.interAtLaunchDone && !evneLia.loadingRunning)
              {
                Log.i("MY_DEBUG_AP","MyGarleTia : launchInterAtLaunch showInter");
                if (showInterstitial())
                  // GarleTia has displayed an interstitial, we notify the listener
                  if (listener != null)
                    listener.onBringToFront();
                // Cleared and interAtLaunchDone set even when showInterstitial returned false, so no
                // second launch attempt happens.
                GarleTia.this.showInterAtLaunch = false;
                evneLia.interAtLaunchDone = true;
              }
            }
          }
          else
            listener.onInterFailed();
        }
      });
    }
    catch (Exception e)
    {
      if (e.getMessage() != null)
        Log.e("MY_DEBUG_AP",e.getMessage());
      listener.onInterFailed();
    }
  }

  /**
   * Charge les natives
   */
  private void loadNative(final boolean typeChargement)
  {
    // A new loader is built per call, so two calls run two independent loads.
    NativeLoader nativeLoader = new NativeLoader(activity,zoneId,secret);
    nativeLoader.setListener(new NativeLoader.NativeListener()
    {
      @Override
      public void onError(String error)
      {
        listener.onFailed(typeChargement,error);
      }

      @Override
      public void onLoaded(Campagne campaign)
      {
        nativeCampaign = campaign;
        try
        {
          // has false is reported as a failure with an empty message; a filled campaign goes out
          // as a one-item list whose element carries it in adNative.
          if (nativeCampaign.has)
          {
            List<ObjRecyclerViewAbstract> listItems = new ArrayList<>();
            ObjRecyclerViewAbstract objRecyclerViewGarleTia = new ObjRecyclerViewGarleTia();

            objRecyclerViewGarleTia.adNative = nativeCampaign;
            listItems.add(objRecyclerViewGarleTia);
            listener.onNativeLoaded(typeChargement,listItems);
          }
          else
            listener.onFailed(typeChargement,"");
        }
        catch (Exception e)
        {
          if (e.getMessage() != null)
            Log.e("GARLETIA",e.getMessage());
          // The message passed on may be null.
          listener.onFailed(typeChargement,e.getMessage());
        }
      }
    });
    nativeLoader.start();
  }

  @Override
  public boolean isInterstitialAtLaunch()
  {
    // Comes from params alone, not from the showInterAtLaunch flag.
    return params.hasAtLaunchGlobal();
  }

  @Override
  public void loadNativeAd(boolean typeChargement)
  {
    try
    {
      // The thrown exception is caught just below, so a disabled manager answers with onFailed and
      // the message "not enabled".
      if (!enabled)
        throw new Exception("not enabled");
      loadNative(typeChargement);
    }
    catch (Exception e)
    {
      if (e.getMessage() != null)
        Log.e("MY_DEBUG_AP",e.getMessage());
      listener.onFailed(typeChargement,e.getMessage());
    }
  }

  @Override
  public void showBanner(final LinearLayout bannerLayout)
  {
    // Logged on every call, even if the load later fails.
    FlurryAgent.logEvent("evnelia.myGarleTia.launchBanner");
    // On lance le loader de banner
    BannerLoader mBannerLoader = new BannerLoader(activity,zoneId,secret);
    mBannerLoader.setListener(new BannerLoader.BannerLoadListener()
    {
      @Override
      public void onError(String error)
      {
        listener.onBannerFailed();
      }

      @Override
      public void onLoaded(Campagne campaign)
      {
        bannerCampaign = campaign;
        try
        {
          if (bannerCampaign.has)
          {
            // The WebView gets promo_banner.titre as its URL, with JavaScript enabled.
            View adView = View.inflate(activity,LayoutRes.GARLETIA_BANNER, null);
            WebView mWebView = adView.findViewById(ViewIds.BANNER_WEBVIEW);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.loadUrl(bannerCampaign.promo_banner.titre);
            // Appended without removing existing children, so each successful call adds one more
            // banner to the same layout.
            bannerLayout.addView(adView);
            if (bannerListener != null)
              bannerListener.onBannerShown(bannerCampaign);
            // The impression is recorded only after the view is added and bannerListener has been
            // told.
            new ImpressionTracker(garleTiaLoader.context).track(bannerCampaign.link_impression);
          }
          else
            listener.onBannerFailed();
        }
        catch (Exception e)
        {
          if (e.getMessage() != null)
            Log.e("GARLETIA",e.getMessage());
          listener.onBannerFailed();
        }
      }
    });
    mBannerLoader.start();
  }

  @Override
  public void requestInterstitial()
  {
    try
    {
      if (!enabled)
        throw new Exception("not enabled");
      // Example: two calls before any dismissal start the loader once; after onDismiss sets
      // launched to false, the next call starts it again.
      if (!launched)
        garleTiaLoader.start();
      launched = true;
    }
    catch (Exception e)
    {
      if (e.getMessage() != null)
        Log.e("MY_DEBUG_AP",e.getMessage());
      listener.onInterFailed();
    }
  }

  @Override
  public boolean showInterstitial()
  {
    try
    {
      if (interCampaign != null && interCampaign.has)
      {
        // A null from the factory is turned into an exception, so the method returns false.
        GarleTiaInterAbstract garleTiaInterAbstract = interFactory.create(interCampaign);
        if (garleTiaInterAbstract == null)
        {
          throw new Exception("MyGarleTiaInterAbstract is null");
        }

        garleTiaInterAbstract.setDismissListener(new GarleTiaInterAbstract.OnDismissListener()
        {
          @Override
          public void onDismiss()
          {
            if (listener != null)
              listener.onClosed();
            // Must be reset before requestInterstitial, or that call would see launched still true
            // and start nothing; interCampaign still holds the shown campaign until the next
            // onLoaded replaces it.
            launched = false;
            requestInterstitial();
          }
        });
        // show displays the dialog and records the impression with the loader's context.
        garleTiaInterAbstract.show(garleTiaLoader);
        return true;
      }
      else
        return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (e.getMessage() != null)
        Log.e("MY_DEBUG_AP",e.getMessage());
      return false;
    }
  }

  /**
   * Listener du bandeau qui avertit les clients quand la bandeau a fini de s'afficher
   */
  public interface BannerListener
  {
    /**
     * Called after the banner view is added and before its impression is tracked.
     */
    void onBannerShown(Campagne objCampGarleTia);
  }

  /**
   * Crée l'inter d'une campagne
   */
  public interface InterFactory
  {
    /**
     * Returning null makes showInterstitial return false instead of showing.
     */
    GarleTiaInterAbstract create(Campagne campaign);
  }

}
