package bootstrap;

import android.app.Activity;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Gives the activity the code and resources of the installed feature splits (Play Core).
 */
public class ContextInstaller {

    /**
     * installActivity needs SplitCompat installed on the application context first; install is a
     * no-op once done, so this runs it before every activity install.
     */
    public static void install(Activity activity) {
        SplitCompat.install(activity);
        // Keep this call after install, so the order the method comment requires still holds.
        SplitCompat.installActivity(activity);
    }
}
