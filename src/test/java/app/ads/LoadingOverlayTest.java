/*
 * Robolectric tests of the loading overlay, each starting from Host.freshInstall. The first
 * launches the app with served parameters, follows the percent counter until the next button
 * appears, and clicks it to close the overlay. The second builds a LoadingPage directly and times
 * how long an overlay whose interstitial was shown takes to call onClosed.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.podcast.LoadingPage;
import app.toolkit.FontManager;
import fun.fenralio.gtm.R;
import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    @Test
    public void overlayCountsUpThenOffersItsNextButtonWhichClosesIt() throws Exception {
        ParamGestionApp p = Ads.params();
        p.LOADING_ENABLE = true;
        p.LOADING_TIMEOUT = 2;
        p.LOADING_TIMEOUT_MIN = 1;
        // With the next button enabled the overlay waits for a click instead of closing on its
        // own; timeout 2 and minimum 1 keep the wait short.
        p.LOADING_BUTTON_NEXT_ENABLE = true;
        Ads.serve(p);
        Ads.store().setGestionApp(p);

        Ads.Launch launch = new Ads.Launch(Ads.USER).started();
        View overlay = launch.screen.findViewById(R.id.include_page_loading);
        TextView percent = overlay.findViewById(R.id.tv_loading_value);
        View next = overlay.findViewById(R.id.ll_button);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        // The regex accepts 1% to 99%, so this proves the counter is seen partway before it
        // reaches 100%.
        Ads.until(() -> percent.getText().toString().matches("[1-9][0-9]?%"));

        // Parameters loaded, no interstitial wanted: done after the minimum time.
        Ads.until(() -> next.getVisibility() == View.VISIBLE);
        assertEquals("100%", percent.getText().toString());
        assertEquals(View.GONE, overlay.findViewById(R.id.ll_block_middle).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // ready comes only from the click, not from reaching 100%.
        assertFalse(launch.events.said.contains("ready"));

        next.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(launch.events.said.contains("ready"));
    }

    @Test
    public void aShownInterstitialWhoseCloseIsLostEndsTheOverlayAtTwiceTheTimeout() throws Exception {
        ParamGestionApp p = Ads.params();
        p.LOADING_ENABLE = true;
        // With LOADING_TIMEOUT = 1 the test expects onClosed between 2 and 4 seconds after show(),
        // that is, at twice the timeout.
        p.LOADING_TIMEOUT = 1;
        Ads.Screen screen = Robolectric.buildActivity(Ads.Screen.class).setup().get();
        FontManager fonts = new FontManager(screen.getAssets());
        final boolean[] closed = {false};
        LoadingPage loading = new LoadingPage(screen.findViewById(R.id.include_page_loading), fonts.getRegularFont(),
                fonts.getBoldFont(), p, false, new LoadingManager.LoadingListener() {
            public void onReady() {
            }

            public void onClosed() {
                closed[0] = true;
            }
        });
        long start = System.currentTimeMillis();
        loading.show();
        // Parameters and interstitial are both marked, but no interstitial close is ever reported,
        // so only the fallback timer can end the overlay.
        loading.markParamLoaded();
        loading.markInterOk();
        Ads.until(() -> closed[0]);
        long took = System.currentTimeMillis() - start;
        // The 4000 ms upper bound leaves slack for the polling in Ads.until while still failing if
        // the overlay never times out.
        assertTrue("closed after " + took + " ms", took >= 2000 && took < 4000);
    }
}
