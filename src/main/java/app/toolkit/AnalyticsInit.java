package app.toolkit;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryPerformance;

/**
 * Starts Flurry with crash capture, background sessions, logging and all performance metrics
 * turned on.
 */
public abstract class AnalyticsInit {

    public static void startAnalytics(final Activity activity, String flurryKey) {
        try {
            // An empty key skips setup. A null key throws, and the outer catch just logs it.
            if (!flurryKey.isEmpty()) {
                try {
                    // Initialize and activate Flurry
                    FlurryAgent.Builder flurry = new FlurryAgent.Builder()
                            .withListener(new FlurryAgentListener() {
                                @Override
                                public void onSessionStarted() {

                                }
                            })
                            .withCaptureUncaughtExceptions(true)
                            .withIncludeBackgroundSessionsInMetrics(true)
                            .withLogEnabled(true)
                            .withPerformanceMetrics(FlurryPerformance.ALL);
                    // Builds the agent against the given activity; any failure is only logged, so
                    // the app keeps running without analytics.
                    flurry.build(activity, flurryKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
