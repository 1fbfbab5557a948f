/*
 * Checks the launch-driven prompts. One test records which of fifteen launches show the rating and
 * remove-ads prompts for given first and recurrent counts. The other checks that the update block
 * takes the remote texts, opens the store link, and can or cannot be closed. launch() waits for
 * each launch's ready event before its events are read.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fun.fenralio.gtm.R;
import support.Ads;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @Before
    public void install() throws Exception {
        Host.freshInstall();
    }

    /**
     * Waiting for ready makes sure the prompts of this launch have been decided before the caller
     * inspects its events.
     */
    private Ads.Launch launch() throws Exception {
        Ads.Launch launch = new Ads.Launch(Ads.USER);
        Ads.until(() -> launch.events.said.contains("ready"));
        return launch;
    }

    @Test
    public void ratingAndRemoveAdsPromptsFollowTheLaunchCount() throws Exception {
        ParamGestionApp p = Ads.params();
        p.RATING_FIRST = 2;
        p.RATING_RECURRENT = 3;
        p.REMOVE_ADS = true;
        p.REMOVE_ADS_FIRST = 3;
        // The assertions below fix the schedule these counts produce: rating at 2, 8, 11 and
        // remove-ads at 3, 7, 9, 13.
        p.REMOVE_ADS_RECURRENT = 2;
        Ads.store().setGestionApp(p);
        List<Integer> rating = new ArrayList<>();
        List<Integer> removeAds = new ArrayList<>();
        // Each pass is a fresh launch, and n records which launch showed which prompt.
        for (int n = 1; n <= 15; n++) {
            if (n == 12) Ads.store().setIntroShown();    // rated: no more rating prompts
            if (n == 15) Ads.store().setConsentGiven(true);    // ads removed: no more remove-ads prompts
            Ads.Launch launch = launch();
            if (launch.events.said.contains("rating")) rating.add(n);
            if (launch.events.said.contains("removeAds")) removeAds.add(n);
        }
        assertEquals(Arrays.asList(2, 8, 11), rating);
        // At launch 11 the rating prompt takes the place of the remove-ads one.
        assertEquals(Arrays.asList(3, 7, 9, 13), removeAds);
    }

    @Test
    public void updateBlockShowsTheRemoteTextsAndCanBeClosedUnlessRequired() throws Exception {
        ParamGestionApp p = Ads.params();
        // UPDATE_APP_SPLASH turns the block on; the title, button and close texts and the link all
        // come from the parameters.
        p.UPDATE_APP_SPLASH = true;
        p.UPDATE_APP_TITRE = "Nouvelle version";
        p.UPDATE_APP_BUTTON = "Mettre à jour";
        p.UPDATE_APP_CLOSE = "Plus tard";
        p.UPDATE_APP_NEW_LINK = "market://details?id=fun.fenralio.gtm";
        Ads.store().setGestionApp(p);
        Ads.Launch launch = launch();
        View block = launch.screen.findViewById(R.id.include_block_page_update_app);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals("Nouvelle version", ((TextView) block.findViewById(R.id.tv_update_titre)).getText().toString());
        block.findViewById(R.id.tv_update_bouton).performClick();
        // The button's ACTION_VIEW intent carries the link as its data, read through Robolectric's
        // shadow of the activity that started it.
        assertEquals("market://details?id=fun.fenralio.gtm",
                shadowOf(launch.screen).getNextStartedActivity().getData().toString());
        block.findViewById(R.id.tv_update_fermer).performClick();
        assertEquals(View.GONE, block.getVisibility());

        // The same parameters with the block flag make the update required: the next launch shows
        // the block with the close link gone.
        p.UPDATE_APP_SPLASH_BLOCK = true;
        Ads.store().setGestionApp(p);
        View required = launch().screen.findViewById(R.id.include_block_page_update_app);
        assertEquals(View.VISIBLE, required.getVisibility());
        assertEquals(View.GONE, required.findViewById(R.id.tv_update_fermer).getVisibility());
    }
}
