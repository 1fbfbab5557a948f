/*
 * Loads up to a given number of native ads one after another with a single AdLoader. Each loaded
 * ad is wrapped in a recycler item and delivered at once, and the load callback issues the next
 * request until the count runs out. An instance holds the listener, context, npa flag and counter
 * for one run. loadNativeAds builds the loader, so loadNextAd does nothing before it is called. A
 * load error is reported only while no ad has loaded yet.
 */
package evnelia;

import android.content.Context;
import android.util.Log;

import app.toolkit.CodedException;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAdmob;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader {
    /**
     * Every ad this instance has loaded; whether it is empty decides if a load error reaches the
     * listener.
     */
    public List<NativeAd> nativeAds = new ArrayList<>();
    protected NativeAdListener listener = null;
    AdLoader adLoader=null;
    /**
     * Counts down once per loaded ad. With maxNativeAds 3, the first load leaves 2 and the second
     * leaves 1, and each requests another ad; the third leaves 0 and ends the run.
     */
    int remainingLoads;
    boolean loadInProgress=false;
    boolean nonPersonalized;
    Context context;

    public interface NativeAdListener {
        void onNativeFailed(boolean isForNativeInter, String message);
        void onNativeLoaded(boolean isForNativeInter, List<ObjRecyclerViewAbstract> recyclerData);
        void onClickNative();
    }

    private void loadNextAd() {
        // Does nothing until loadNativeAds has built adLoader. Passing true makes the Facebook
        // extras ask for the native banner format.
        if (adLoader != null) {
            AdRequest request = AdMobManager.buildAdRequest(true, nonPersonalized, context);
            adLoader.loadAd(request);
        }

    }
    /**
     * Checks the unit id, stores the run state, and builds the AdLoader with muted video and the
     * given AdChoices placement before issuing the first request. An exception during setup is
     * reported as onNativeFailed instead of being thrown.
     */
    public void loadNativeAds(boolean isForNativeInter,String native_id, int adChoicesPlacement, Context context, String defaultNativeId, String adChoicesNativeId, int maxNativeAds, final NativeAdListener listener,boolean nonPersonalized){
        this.nonPersonalized = nonPersonalized;
        this.context=context;
        try {
            if(native_id.equals("")) {
                throw new CodedException("pas native_id Admob ");
            }

            try {
                // The counter is set before SDK initialization, so it is in place even if
                // initialization throws.
                remainingLoads = maxNativeAds;

                MobileAds.initialize(context);
                MobileAds.setAppMuted(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i("MY_DEBUG_G_PUB","MyAdmob: getNative isForNativeInter="+ isForNativeInter+" npa="+nonPersonalized);
            this.listener = listener;

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .build();

            adLoader = new AdLoader.Builder(context, native_id)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.i("MY_DEBUG_G_PUB","MyAdmob: getNative onAdLoaded  isForNativeInter="+isForNativeInter+"  adLoader.isLoading="+adLoader.isLoading());

                            nativeAds.add(nativeAd);
                            List<ObjRecyclerViewAbstract> recyclerData = new ArrayList<>();
                            ObjRecyclerViewAbstract admobNative = new ObjRecyclerViewAdmob ();
                            admobNative.adNative = nativeAd;
                            recyclerData.add(admobNative);
                            // Each ad goes to the listener as a one-item list as soon as it
                            // arrives, not batched at the end.
                            NativeAdLoader.this.listener.onNativeLoaded(isForNativeInter, recyclerData);

                            remainingLoads-=1;
                            Log.i("MY_DEBUG_G_PUB","MyAdmob: getNative onAdLoaded  callLoadRestant="+remainingLoads );
                            if(remainingLoads>0) {
                                loadNextAd();
                            }
                            else  {
                                // When the count reaches zero, the run ends with onNativeFailed
                                // and a fixed message, after every ad has already been delivered.
                                NativeAdLoader.this.listener.onNativeFailed(isForNativeInter,"next régie");
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            Log.e("MY_DEBUG_G_PUB","MyAdmob: getNative  isForNativeInter="+isForNativeInter+"   onError="+error);
                            // After at least one ad has loaded, an error is only logged; no new
                            // request follows, so the chain simply stops.
                            if( nativeAds.isEmpty()) {
                                NativeAdLoader.this.listener.onNativeFailed(isForNativeInter,error+"");
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            NativeAdLoader.this.listener.onClickNative();
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            loadNextAd();

            Log.i("MY_DEBUG_G_PUB","MyAdmob: getNative  isForNativeInter="+isForNativeInter+"   loadAd");
        } catch(CodedException ce) {
            // Checks the parameter rather than this.listener, because the exception may come
            // before the field is assigned.
            if(listener!=null) {
                listener.onNativeFailed(isForNativeInter,ce.getMessage());
            }
        } catch(Exception ex) {
            Log.e("MY_DEBUG_G_PUB","MyAdmob: Native  isForNativeInter="+isForNativeInter+"   Exception:" + ex.getMessage());
            if(listener!=null)
                listener.onNativeFailed(isForNativeInter, ex.getMessage());
        }
    }
}
