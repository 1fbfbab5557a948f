/*
 * Checks the remove-ads purchase end to end with a served AdMob banner. Before buying, the price
 * loads and asking to remove ads changes nothing. After a test purchase is marked, a new
 * InAppPurchase reports it, and the banner empties and collapses. The next launch then shows no
 * banner.
 */
package app.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fun.fenralio.gtm.R;
import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Ads.Launch launch;
    private boolean detailsLoaded;
    private boolean adsRemoved;

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    /** What the app's activity does with the purchase. */
    private InAppPurchase purchase() {
        // The third argument is the stored consent flag, which the listener sets to true once ads
        // are removed.
        return new InAppPurchase(launch.screen, new InAppPurchase.RemoveAdsListener() {
            public void onSkuDetailsLoaded() {
                detailsLoaded = true;
            }

            public void onAdsRemoved() {
                adsRemoved = true;
                // Stored before resumeAds; the next launch in the test relies on this stored flag
                // to show no banner.
                launch.store.setConsentGiven(true);
                launch.ads.resumeAds();
            }
        }, launch.store.isConsentGiven());
    }

    private LinearLayout banner(Ads.Launch launch) {
        return launch.screen.findViewById(R.id.main_ad);
    }

    @Test
    public void unpaidByDefaultThenATestPurchaseRemovesTheAds() throws Exception {
        ParamGestionApp p = Ads.params();
        p.BANNER_ACTIVATE = true;
        p.REGIE_BANNER = "ADMOB";
        p.ADMOB_BANNER = "unite-banniere";
        Ads.serve(p);
        launch = new Ads.Launch(Ads.USER).started();
        // The banner is up, with one child, before any purchase.
        Ads.until(() -> banner(launch).getChildCount() == 1);

        InAppPurchase unpaid = purchase();
        Ads.until(() -> detailsLoaded);
        assertEquals("2,99 €", unpaid.skuDetails.getPrice());
        // Without a bought item, this request leaves adsRemoved false and the banner in place.
        unpaid.askRemoveAds2();
        Ads.settle();
        assertFalse(adsRemoved);
        assertEquals(1, banner(launch).getChildCount());

        // Marks the sku as bought in the test billing client; the next InAppPurchase finds it and
        // calls onAdsRemoved.
        BillingClient.markBoughtForTest(launch.screen, unpaid.adsSku);
        purchase();
        Ads.until(() -> adsRemoved);
        assertEquals(0, banner(launch).getChildCount());
        // The banner is emptied, and its height is set to 0 so it takes no space.
        assertEquals(0, banner(launch).getLayoutParams().height);

        // The next start shows no banner.
        Ads.Launch next = new Ads.Launch(Ads.USER).started();
        Ads.until(() -> next.ads.ads != null);
        Ads.settle();
        assertEquals(0, banner(next).getChildCount());
    }
}
