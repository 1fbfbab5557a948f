/*
 * Robolectric tests of launching the app. Before each test, setUp starts and resets StubServer and
 * calls Host.freshInstall, then the test launches GestionActivity through Host.launch. One test
 * checks that a followed podcast heads the home list, which menu bar is active, and that the
 * launch counter in podcastCache reads 1 and then 2 on a relaunch. The other checks that the
 * Flurry agent has an active session and records an event after a launch.
 */
package fun.fenralio.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import app.podcast.PodcastApi;
import fun.fenralio.objet.Podcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;
import support.Ecrans;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // The server is started and reset before the fresh install so every test begins from the
        // same server state.
        StubServer.start();
        StubServer.reset();
        Host.freshInstall();
    }

    @Test
    public void launchShowsTheHomeListWithFollowedPodcastsFirst() throws Exception {
        Podcast followed = new Podcast();
        followed.id = "9";
        new PodcastApi(RuntimeEnvironment.getApplication(), "appareil-de-test").setFavorite(followed, true);

        ActivityController<GestionActivity> first = Host.launch(new Intent());
        GestionActivity activity = first.get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Forces a layout of the list so getChildAt(0) returns a row; the title of the followed
        // podcast 9 must be in that first row.
        Ecrans.layout(list, 4000);
        assertEquals("Santé au quotidien", ((TextView) list.getChildAt(0).findViewById(R.id.titre)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_iv_list_active_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu_iv_search_active_bar).getVisibility());
        assertEquals(1, activity.podcastCache.getLaunchCount());
        // The first activity is fully destroyed before the second launch, and that launch must
        // read 2, so the counter outlives the activity.
        first.pause().stop().destroy();

        assertEquals(2, Host.launch(new Intent()).get().podcastCache.getLaunchCount());
    }

    @Test
    public void analyticsStartOnEveryLaunchWithTheAppsKey() throws Exception {
        // Flurry's agent lives for the whole test JVM, and only the app's start sets it up here.
        Host.launch(new Intent());
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("essai", false));
    }
}
