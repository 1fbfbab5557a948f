package loader;

import android.app.Activity;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

/**
 * Loads the campaign of the promo banner; the answer reaches the listener on the UI thread.
 */
public class BannerLoader extends CampaignLoader {

    private BannerLoadListener listener = null;

    public interface BannerLoadListener {
        void onError(String error);

        void onLoaded(Campagne campaign);
    }

    public BannerLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }

    public void setListener(BannerLoadListener listener) {
        this.listener = listener;
    }

    @Override
    void onError(String message) {
        if (listener != null)
            listener.onError(message);
    }

    @Override
    void onLoaded(Campagne campaign) {
        if (listener != null)
            listener.onLoaded(campaign);
    }
}
