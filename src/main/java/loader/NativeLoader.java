package loader;

import android.app.Activity;

/**
 * Loads the campaign of a promo native row; the answer reaches the listener on the UI thread.
 */
public class NativeLoader extends CampaignLoader<NativeLoader.NativeListener> {

    /**
     * Adds nothing to the base listener; it only gives this loader its own listener type.
     */
    public interface NativeListener extends CampaignLoader.Listener {
    }

    public NativeLoader(Activity activity, String zone, String key) {
        super(activity, zone, key);
    }
}
