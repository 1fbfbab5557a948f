package loader;

import android.app.Activity;

/**
 * Loads the campaign of the promo interstitial; the answer reaches the listener on the UI thread.
 */
public class AutoPromoLoader extends CampaignLoader<AutoPromoLoader.LoaderListener> {

    /**
     * Adds nothing to the base listener; it only gives this loader its own listener type.
     */
    public interface LoaderListener extends CampaignLoader.Listener {
    }

    public AutoPromoLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }
}
