package loader;

import android.app.Activity;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

/**
 * Loads the campaign of a promo native row; the answer reaches the listener on the UI thread.
 */
public class NativeLoader extends CampaignLoader {

    private NativeListener listener = null;

    public interface NativeListener {
        void onError(String error);

        void onLoaded(Campagne campaign);
    }

    public NativeLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }

    public void setListener(NativeListener listener) {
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
