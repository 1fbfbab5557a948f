/*
 * Robolectric tests of the consent flow on a device set to France. Each test builds backend
 * parameters with Ads.params, gives France a GrpdPays entry, serves them with Ads.serve and
 * launches the host through Ads.Launch. It then taps the consent pages and waits until StubServer
 * records the answer for Ads.USER and the consent SDK status matches. The answer is "1" after
 * accepting and "0" after refusing. start(ownPages) picks the app's own included pages
 * (NOTRE_GRPD_V2) or the generic dialogs (GOOGLE_GRPD), so exactly one of the two is enabled. The
 * page and status helpers read launch, so they are only usable after start or after launch is set.
 */
package evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ravencorp.ravenesslibrary.gestionapp.objet.GrpdPays;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fun.fenralio.gtm.R;
import server.StubServer;
import support.Ads;
import support.Host;

/** The device is in France, where the backend asks for the consent popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class ConsentTest {

    /**
     * Set by start (or directly in the last test). page() and status() read it, so calling them
     * before a launch throws NullPointerException.
     */
    private Ads.Launch launch;

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    /**
     * ownPages true enables NOTRE_GRPD_V2 and clears GOOGLE_GRPD; false does the opposite, so each
     * test asks for one consent UI only.
     */
    private void start(boolean ownPages) throws Exception {
        ParamGestionApp p = Ads.params();
        GrpdPays france = new GrpdPays();
        france.DISPLAY_POPUP = true;
        // The "FR" key matches the fr-rFR qualifier on the class; DISPLAY_POPUP on that entry is
        // what asks for the pages.
        p.GRPD_PAYS.put("FR", france);
        p.NOTRE_GRPD_V2.ENABLED = ownPages;
        p.GOOGLE_GRPD = !ownPages;
        Ads.serve(p);
        launch = new Ads.Launch(Ads.USER).started();
    }

    private View page(int id) {
        return launch.screen.findViewById(id);
    }

    /**
     * Reads the status the consent SDK holds for the launched screen's context; compared after the
     * server answer has arrived.
     */
    private ConsentStatus status() {
        return ConsentInformation.getInstance(launch.screen).getConsentStatus();
    }

    @Test
    public void acceptingOnPageOneIsStoredByTheBackend() throws Exception {
        start(true);
        View first = page(R.id.include_block_rgpd_page_1);
        Ads.until(() -> first.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) first.findViewById(R.id.tv_consent_message)).getText().toString().startsWith("Podcasts et ses partenaires"));
        // Before any tap the server holds "-1" for this user, so the later "1" can only come from
        // the click.
        Ads.until(() -> "-1".equals(StubServer.consentAnswer(Ads.USER)));

        // The page hides synchronously on the click, while the server write is awaited afterwards
        // with Ads.until.
        first.findViewById(R.id.tv_consent_accepter).performClick();
        assertEquals(View.GONE, first.getVisibility());
        Ads.until(() -> "1".equals(StubServer.consentAnswer(Ads.USER)));
        assertEquals(ConsentStatus.PERSONALIZED, status());
    }

    @Test
    public void refusingOnPageTwoIsStoredByTheBackend() throws Exception {
        start(true);
        View first = page(R.id.include_block_rgpd_page_1);
        View second = page(R.id.include_block_rgpd_page_2);
        Ads.until(() -> first.getVisibility() == View.VISIBLE);
        // tv_consent_plus swaps page 1 for page 2 inside the same screen, so both visibilities
        // change at once.
        first.findViewById(R.id.tv_consent_plus).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        second.findViewById(R.id.tv_consent_refuser).performClick();
        assertEquals(View.GONE, second.getVisibility());
        Ads.until(() -> "0".equals(StubServer.consentAnswer(Ads.USER)));
        assertEquals(ConsentStatus.NON_PERSONALIZED, status());
    }

    @Test
    public void genericPagesApplyTheCheckboxOfPageTwo() throws Exception {
        start(false);
        // The generic pages are dialogs, not views of the screen, so the test polls ShadowDialog
        // until the first one exists.
        Ads.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.tv_consent_plus).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // Tapping "more" opens a new dialog and dismisses the first one.
        assertTrue(second != first && !first.isShowing());

        // The box shows checked; unchecking it and pressing OK refuses.
        second.findViewById(R.id.iv_consent_case).performClick();
        second.findViewById(R.id.tv_consent_ok).performClick();
        Ads.until(() -> "0".equals(StubServer.consentAnswer(Ads.USER)));
        assertEquals(ConsentStatus.NON_PERSONALIZED, status());
    }

    @Test
    public void withoutThePopupAdsArePersonalizedUnlessTheCountryForcesOtherwise() throws Exception {
        // The FR entry keeps GrpdPays defaults (no popup). Ads first become personalized, then
        // FORCE_NPA set on the live country entry plus a new checkConsent call turns them off.
        ParamGestionApp p = Ads.params();
        p.GRPD_PAYS.put("FR", new GrpdPays());
        p.GOOGLE_GRPD = true;
        Ads.serve(p);
        launch = new Ads.Launch(Ads.USER).started();
        Ads.until(() -> launch.ads.ads != null && launch.ads.ads.personalizedAds);
        launch.ads.ads.param.getGrpdPays(launch.screen).FORCE_NPA = true;
        launch.ads.ads.checkConsent();
        Ads.until(() -> !launch.ads.ads.personalizedAds);
    }
}
