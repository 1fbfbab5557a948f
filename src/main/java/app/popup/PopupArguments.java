/*
 * Packs the two static popup flags, each initialised to false, into a new Bundle under the keys
 * show_pre_popup and show_post_popup.
 */
package app.popup;

import android.os.Bundle;

public abstract class PopupArguments {

    private static boolean SHOW_PRE_POPUP = false;
    private static boolean SHOW_POST_POPUP = false;

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_pre_popup", SHOW_PRE_POPUP);
        bundle.putBoolean("show_post_popup", SHOW_POST_POPUP);
        return bundle;
    }

}
