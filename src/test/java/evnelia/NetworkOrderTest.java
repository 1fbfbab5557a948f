/*
 * Tests how the ad layer chooses and paces networks. The first test checks the banner moving along
 * REGIE_ORDER until a network delivers. The second checks interstitial counts against INTER_FIRST
 * and INTER_RECURRENT, and the third checks NativeAdLoader's failure callback. Parameters go
 * through Ads.serve before the host is launched with Ads.Launch.
 */
package evnelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fun.fenralio.gtm.R;
import server.StubServer;
import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class NetworkOrderTest {

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    @Test
    public void bannerFallsBackAlongTheOrderToTheThirdNetworkAndCountsItsImpression() throws Exception {
        ParamGestionApp p = Ads.params();
        // The order is semicolon-separated; after ADMOB and IRON fail, GARLETIA (third) supplies a
        // WebView promo banner for item 101.
        p.REGIE_ORDER = "ADMOB;IRON;GARLETIA";
        p.BANNER_ACTIVATE = true;
        p.REGIE_BANNER = "IRON";
        // IronSource has no app key and AdMob no banner unit: both fail, the promo banner shows.
        Ads.serve(p);
        Ads.Launch launch = new Ads.Launch(Ads.USER).started();
        LinearLayout banner = launch.screen.findViewById(R.id.main_ad);
        Ads.until(() -> banner.getChildCount() == 1);
        WebView web = banner.getChildAt(0).findViewById(R.id.wv_banniere);
        // The promo banner is a WebView loading the backend's promo URL for item 101; the server
        // then counts one impression for it.
        assertEquals("https://gestion.service.example/api/promo/banner/101", shadowOf(web).getLastLoadedUrl());
        Ads.until(() -> StubServer.impressions("101") == 1);
    }

    @Test
    public void interstitialsFollowTheUserActions() throws Exception {
        ParamGestionApp p = Ads.params();
        p.INTER_ACTIVATE = true;
        p.REGIE_INTER = "ADMOB";
        p.ADMOB_INTER = "unite-inter";
        // With INTER_FIRST 4 and INTER_RECURRENT 3, interstitials come at action 4 and then every
        // third action (7). Over 8 actions the counts run 0,0,0,1,1,1,2,2.
        p.INTER_FIRST = 4;
        p.INTER_RECURRENT = 3;
        Ads.serve(p);
        Ads.Launch launch = new Ads.Launch(Ads.USER).started();
        // Counting starts only once the event layer has its parameters; settle then drains pending
        // work so no startup interstitial is miscounted.
        Ads.until(() -> launch.events.params != null);
        Ads.settle();
        List<Integer> shown = new ArrayList<>();
        for (int action = 1; action <= 8; action++) {
            launch.ads.addAction();
            // Settling after each action lets any interstitial it triggers be counted before the
            // count is read.
            Ads.settle();
            shown.add(launch.events.count("inter"));
        }
        assertEquals(Arrays.asList(0, 0, 0, 1, 1, 1, 2, 2), shown);
    }

    @Test
    public void aNativeRequestWithoutAdUnitReportsItsFailure() {
        List<String> failed = new ArrayList<>();
        // Empty ad unit strings must make the loader report one failure. The assertion follows
        // with no wait, so the callback must fire during the call.
        new NativeAdLoader().loadNativeAds(false, "", 1, RuntimeEnvironment.getApplication(), "", "", 2, new NativeAdLoader.NativeAdListener() {
            public void onNativeFailed(boolean inter, String message) { failed.add(message); }
            public void onNativeLoaded(boolean inter, List<ObjRecyclerViewAbstract> ads) { }
            public void onClickNative() { }
        }, false);
        assertEquals(1, failed.size());
    }
}
