package loader;

import android.app.Activity;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

/**
 * Loads the campaign of the promo interstitial; the answer reaches the listener on the UI thread.
 */
public class AutoPromoLoader extends CampaignLoader {

    private LoaderListener listener = null;

    public interface LoaderListener {
        void onError(String error);

        void onLoaded(Campagne campaign);
    }

    public AutoPromoLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }

    public void setListener(LoaderListener listener) {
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
