package loader;

import android.app.Activity;

/**
 * Loads the campaign of the promo banner; the answer reaches the listener on the UI thread.
 */
public class BannerLoader extends CampaignLoader<BannerLoader.BannerLoadListener> {

    /**
     * Adds nothing to the base listener; it only gives this loader its own listener type.
     */
    public interface BannerLoadListener extends CampaignLoader.Listener {
    }

    public BannerLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }
}
