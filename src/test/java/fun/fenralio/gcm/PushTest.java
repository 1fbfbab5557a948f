/*
 * Tests push handling and the screens notifications open. receive() feeds a data map straight into
 * a fresh GcmIntentService. Lecture then finds the posted notification by id, and its content
 * intent is delivered to the running activity through controller.newIntent. shownEpisode tells
 * which episode screen is up by reading the episode title view. setUp starts playback state fresh
 * and launches the host; tearDown passes the activity to Lecture.end. The last test checks that
 * the push token is registered with the server and replaces the user id, first at start and again
 * when a new token arrives.
 */
package fun.fenralio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import server.StubServer;
import support.Ecrans;
import support.Host;
import support.Lecture;

/** Jobs 16 and 17: push messages, the screens notifications open, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Kept so notification intents reach the same activity instance via newIntent instead of
     * starting a new one.
     */
    ActivityController<GestionActivity> controller;
    GestionActivity activity;

    @Before
    public void setUp() throws Exception {
        Lecture.fresh();
        controller = Host.launch(new Intent());
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Lecture.end(activity);
    }

    void receive(Map<String, String> data) {
        // A new service is built per message and onMessageReceived is called directly, without
        // Firebase delivery.
        Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived(new RemoteMessage("serveur", data));
    }

    String shownEpisode() {
        TextView title = activity.findViewById(R.id.titre_emission);
        // Returns null when the title view is absent or not shown, so waiting for null means the
        // episode screen has gone.
        return title == null || !title.isShown() ? null : title.getText().toString();
    }

    @Test
    public void aNewEpisodeMessageOpensThatEpisodeAndThePlaybackNotificationReopensIt() throws Exception {
        receive(Map.of("TYPE", "NEW_EMISSION", "ID_PODCAST", "9", "ID_EMISSION", "9002",
                "TITRE_PODCAST", "Santé au quotidien", "TITRE_EMISSION", "Le sucre caché"));
        // The ids looked up are 300000 plus ID_EMISSION (9002 → 309002, 3003 → 303003), which
        // keeps one notification per episode.
        Notification n = Lecture.notification(309002);
        assertEquals("Nouvel épisode de Santé au quotidien", Lecture.text(n, Notification.EXTRA_TITLE));
        assertEquals("Le sucre caché", Lecture.text(n, Notification.EXTRA_TEXT));

        controller.newIntent(Lecture.opened(n.contentIntent));
        Host.waitFor(() -> "Le sucre caché".equals(shownEpisode()));
        Host.waitFor(() -> Lecture.service(activity).isPlaying());

        // Leaving for the list hides the episode. Notification id 1, the playback notification,
        // must then bring that episode back.
        activity.findViewById(R.id.menu_rl_list).performClick();
        Host.waitFor(() -> shownEpisode() == null);
        controller.newIntent(Lecture.opened(Lecture.notification(1).contentIntent));
        Host.waitFor(() -> "Le sucre caché".equals(shownEpisode()));
    }

    @Test
    public void eachNewEpisodeNotificationOpensItsOwnEpisode() throws Exception {
        receive(Map.of("TYPE", "NEW_EMISSION", "ID_PODCAST", "9", "ID_EMISSION", "9002",
                "TITRE_PODCAST", "Santé au quotidien", "TITRE_EMISSION", "Le sucre caché"));
        // Both messages are posted before either is opened, so the second notification must not
        // replace the first one's target.
        receive(Map.of("TYPE", "NEW_EMISSION", "ID_PODCAST", "3", "ID_EMISSION", "3003",
                "TITRE_PODCAST", "L'Économie en clair", "TITRE_EMISSION", "Pourquoi les prix montent-ils ?"));
        controller.newIntent(Lecture.opened(Lecture.notification(303003).contentIntent));
        Host.waitFor(() -> "Pourquoi les prix montent-ils ?".equals(shownEpisode()));
    }

    @Test
    public void theDownloadNotificationStartsTheAppOnTheDownloadedEpisodes() throws Exception {
        Intent open = new Intent().putExtra("TYPE", "OPEN_PAGE_DOWNLOADED");
        // A new activity is built with TYPE OPEN_PAGE_DOWNLOADED in its start intent and must land
        // on DownloadedFragment.
        Ecrans.shown(Robolectric.buildActivity(GestionActivity.class, open).setup().get(), fragment.DownloadedFragment.class);
    }

    @Test
    public void onlyNewEpisodeMessagesPostANotification() {
        // Both a type other than NEW_EMISSION and a map with no TYPE at all must be handled
        // without posting anything.
        receive(Map.of("TYPE", "AUTRE", "ID_PODCAST", "9", "ID_EMISSION", "9002"));
        receive(Map.of());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void thePushTokenIsRegisteredAtStartAndOnANewOneAndBecomesTheUserId() throws Exception {
        // The server first stores the token under the device id; once the token is the user id,
        // the new token is looked up under the old token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Host.waitFor(() -> token.equals(StubServer.pushToken("appareil-de-test")));
        Host.waitFor(() -> token.equals(activity.podcastCache.getUserId(activity)));

        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onNewToken("jeton-neuf");
        Host.waitFor(() -> "jeton-neuf".equals(StubServer.pushToken(token)));
        Host.waitFor(() -> "jeton-neuf".equals(activity.podcastCache.getUserId(activity)));
    }
}
