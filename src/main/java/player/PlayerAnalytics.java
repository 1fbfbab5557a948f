/*
 * ExoPlayer's default analytics collector, built on the library's default clock.
 */
package player;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.Clock;

public class PlayerAnalytics extends DefaultAnalyticsCollector {
    public PlayerAnalytics() {
        super(Clock.DEFAULT);
    }
}
