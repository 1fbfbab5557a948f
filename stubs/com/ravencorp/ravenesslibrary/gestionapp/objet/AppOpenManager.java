// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The app-open ad: loads one of its ad unit at once (an empty ad unit fails), shows it when asked
 * and, when activated, each time the app comes back to the front; after a show it loads the next.
 * Events come on the main thread.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    public interface onEventAds {
        void onLoaded();
        void onError();
        void displayAtBringToFront();
        void onDisplayed();
        void onClosed();
    }

    private final String adUnitId;
    private final onEventAds listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean showing;
    private int startedActivities;
    private boolean wentToBackground;

    public AppOpenManager(Application application, String adUnitId, onEventAds listener, boolean activate) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        if (activate) application.registerActivityLifecycleCallbacks(this);
        load();
    }

    private void load() {
        main.post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded) listener.onLoaded();
            else listener.onError();
        });
    }

    public boolean showAdIfAvailable() {
        if (!loaded || showing) return false;
        showing = true;
        loaded = false;
        main.post(() -> {
            listener.onDisplayed();
            main.post(() -> {
                showing = false;
                listener.onClosed();
                load();
            });
        });
        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && wentToBackground && loaded) {
            listener.displayAtBringToFront();
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) wentToBackground = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
