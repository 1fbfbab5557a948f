/*
 * Tests the ad features in the running app: banner and native rows on first launch, the promo
 * network's interstitial at the second launch, consent pages, the update prompt and the remove-ads
 * offer and purchase. Most tests call Ecrans.install, serve changed parameters and launch once so
 * they are stored. A second launch then shows the behaviour those parameters ask for. hasAdRow
 * treats any attached list row containing tv_titre as a native ad row.
 */
package fun.fenralio.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.ravencorp.ravenesslibrary.gestionapp.objet.GrpdPays;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.StubServer;
import support.Ecrans;
import support.Host;

/** Jobs 15 and 19-22 in the running app: banner, native rows, launch interstitial, consent, update prompt, removing the ads. */
@RunWith(RobolectricTestRunner.class)
public class EcransPubTest {

    private static final String USER = "appareil-de-test";
    /**
     * The title text the native ad row is expected to show.
     */
    private static final String NATIVE = "Annonce ca-app-pub-0000000000000000/1000000003";

    /**
     * Only attached children are checked, so an ad row scrolled out of view is not found.
     */
    private static boolean hasAdRow(GestionActivity a) {
        RecyclerView rv = Ecrans.list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.tv_titre) != null) return true;
        }
        return false;
    }

    @Test
    public void theFirstLaunchShowsTheBannerAndNativeRowsInTheHomeList() throws Exception {
        GestionActivity a = Ecrans.start();
        LinearLayout banner = a.findViewById(R.id.main_ad);
        Host.waitFor(() -> banner.getChildCount() == 1);
        Host.waitFor(() -> hasAdRow(a));
        RecyclerView rv = Ecrans.list(a);
        // The native row is expected as the fourth attached child (index 3).
        assertEquals(NATIVE, Ecrans.text(rv.getChildAt(3), R.id.tv_titre));
    }

    @Test
    public void theSecondLaunchShowsThePromoNetworksInterstitialBeforeTheList() throws Exception {
        Ecrans.install();
        ParamGestionApp p = Ecrans.params();
        p.REGIE_INTER = "GARLETIA";
        Ecrans.serve(p);
        // First launch only stores the served parameters.
        Host.launch(new Intent());
        // The parameters are stored; from the second launch on, the interstitial comes at launch.
        GestionActivity a = Robolectric.buildActivity(GestionActivity.class, new Intent()).setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog inter = ShadowDialog.getLatestDialog();
        assertEquals("Météo Express", Ecrans.text(inter.getWindow().getDecorView(), R.id.tv_titre));
        // The loading page stays up while the interstitial shows and hides only after it closes.
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_page_loading).getVisibility());
        View close = inter.findViewById(R.id.bt_close);
        // The close button appears after a delay, so the test waits before tapping it.
        Host.waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertFalse(inter.isShowing());
        Host.waitFor(() -> a.findViewById(R.id.include_page_loading).getVisibility() == View.GONE);
        Host.waitFor(() -> StubServer.impressions("101") == 1);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void theConsentPagesComeOnTheFirstLaunchWhenTheParametersAskAndTheAnswerReachesTheServer() throws Exception {
        Ecrans.install();
        ParamGestionApp p = Ecrans.params();
        GrpdPays france = new GrpdPays();
        france.DISPLAY_POPUP = true;
        p.GRPD_PAYS.put("FR", france);
        // A minimum of 1 lets the consent pages appear on the very first launch.
        p.NB_LAUNCH_MIN_FOR_DISPLAYING_GRPD = 1;
        Ecrans.serve(p);
        GestionActivity a = Host.launch(new Intent()).get();
        View first = a.findViewById(R.id.include_block_rgpd_page_1);
        Host.waitFor(() -> first.getVisibility() == View.VISIBLE);
        first.findViewById(R.id.tv_consent_accepter).performClick();
        assertEquals(View.GONE, first.getVisibility());
        Host.waitFor(() -> "1".equals(StubServer.consentAnswer(USER)));
    }

    @Test
    public void theUpdatePromptComesWhenTheParametersAsk() throws Exception {
        Ecrans.install();
        ParamGestionApp p = Ecrans.params();
        p.UPDATE_APP_SPLASH = true;
        Ecrans.serve(p);
        GestionActivity first = Host.launch(new Intent()).get();
        // Waits until the stored parameters carry the flag, so the second launch reads them.
        Host.waitFor(() -> first.podcastCache.getGestionApp().UPDATE_APP_SPLASH);
        GestionActivity a = Host.launch(new Intent()).get();
        View block = a.findViewById(R.id.include_block_page_update_app);
        Host.waitFor(() -> block.getVisibility() == View.VISIBLE);
        assertEquals("Nouvelle version disponible", Ecrans.text(block, R.id.tv_update_titre));
    }

    @Test
    public void removeAdsIsOfferedUnpaidKeepsTheAdsAndABoughtProductRemovesTheAdRows() throws Exception {
        Ecrans.install();
        ParamGestionApp p = Ecrans.params();
        // With 2, the remove-ads offer is expected on the second launch.
        p.REMOVE_ADS_FIRST = 2;
        Ecrans.serve(p);
        GestionActivity first = Host.launch(new Intent()).get();
        Host.waitFor(() -> first.podcastCache.getGestionApp().REMOVE_ADS_FIRST == 2);

        GestionActivity a = Host.launch(new Intent()).get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Supprimer toutes les publicités", Ecrans.text(offer.getWindow().getDecorView(), R.id.title));
        // Accepting without a completed purchase leaves the ads, and isConsentGiven stays false.
        offer.findViewById(R.id.rating_button_yes).performClick();
        Host.waitFor(() -> hasAdRow(a));
        assertFalse(a.podcastCache.isConsentGiven());

        // The product id is read by reflection from inAppBilling's private adsSku field, so the
        // purchase marked for the test matches the id the app checks.
        Field sku = a.inAppBilling.getClass().getDeclaredField("adsSku");
        sku.setAccessible(true);
        BillingClient.markBoughtForTest(a, (String) sku.get(a.inAppBilling));
        GestionActivity next = Host.launch(new Intent()).get();
        Host.waitFor(() -> next.podcastCache.isConsentGiven());
        // At least 10 loaded rows make the absence of an ad row meaningful.
        Host.waitFor(() -> Ecrans.titles(Ecrans.list(next)).size() >= 10);
        assertFalse(hasAdRow(next));
    }
}
