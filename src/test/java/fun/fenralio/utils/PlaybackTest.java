/*
 * Robolectric tests of playing an episode. setUp clears state with Lecture.fresh and launches
 * GestionActivity, and most tests open Santé au quotidien and then Bien dormir en hiver to start
 * playback. The player is read through Lecture.service(activity).player, whose isPlaying, player,
 * url and emissionId values and position() are compared with the seek bar, notification 1 and the
 * screens shown. The cases cover pause and resume, seeking while playing or paused, playing before
 * the service connects, listeners released when screens go, the wifi hold on end or service
 * destroy, closing during a reconnect, a failing stream and switching episodes.
 */
package fun.fenralio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Host;
import support.Lecture;

/** Job 3: an episode played from its screen through MyPlayerService and StreamPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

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

    /**
     * Position of the underlying player in milliseconds; player.player is null once closed, so
     * this throws NullPointerException if called then.
     */
    long position() {
        return Lecture.service(activity).player.player.getCurrentPosition();
    }

    @Test
    public void anEpisodePlaysPausesResumesSeeksAndStops() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        IndicatorSeekBar bar = Lecture.shown(activity, R.id.isb_seek_player);
        // The bar counts seconds while position() counts milliseconds: the max is 30, and a drag
        // to 20 must give at least 20000.
        Host.waitFor(() -> bar.getProgress() >= 2);
        assertEquals(30, (int) bar.getMax());
        Notification n = Lecture.notification(1);
        assertEquals("Santé au quotidien", Lecture.text(n, Notification.EXTRA_TITLE));
        assertEquals("Bien dormir en hiver", Lecture.text(n, Notification.EXTRA_TEXT));

        View playPause = activity.findViewById(R.id.iv_play_pause);
        playPause.performClick();
        // Samples the position 500 ms after pausing and again 500 ms later; the two must be equal,
        // so the player really stopped.
        Lecture.idle(500);
        long paused = position();
        Lecture.idle(500);
        assertFalse(Lecture.service(activity).player.isPlaying);
        assertEquals(paused, position());
        playPause.performClick();
        // Resuming must start within 300 ms of the paused position and then move more than a
        // second past it.
        assertEquals(paused, position(), 300);
        Host.waitFor(() -> position() > paused + 1000);

        activity.findViewById(R.id.menu_rl_list).performClick();
        View nowPlaying = Lecture.shown(activity, R.id.player_bottom_bar);
        TextView shown = nowPlaying.findViewById(R.id.tv_position);
        String before = shown.getText().toString();
        // The bottom bar on the list screen must keep updating its position text while playing.
        Host.waitFor(() -> !shown.getText().toString().equals(before));

        nowPlaying.performClick();
        Lecture.shown(activity, R.id.iv_close);
        // Dragging to 20 of 30 seconds must land the player between 20000 and 25000 ms.
        Lecture.drag(bar, 20);
        Host.waitFor(() -> position() >= 20000);
        assertTrue(position() < 25000);
        // Closing must stop playback, release the player so player.player becomes null, and remove
        // notification 1.
        activity.findViewById(R.id.iv_close).performClick();
        Lecture.idle(300);
        assertFalse(Lecture.service(activity).player.isPlaying);
        assertNull(Lecture.service(activity).player.player);
        assertNull(Lecture.notification(1));
    }

    @Test
    public void aSeekMadeWhilePausedIsWherePlaybackResumes() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        IndicatorSeekBar bar = Lecture.shown(activity, R.id.isb_seek_player);
        Host.waitFor(() -> bar.getProgress() >= 2);
        View playPause = activity.findViewById(R.id.iv_play_pause);
        playPause.performClick();
        // The seek is made while paused, and resuming must start from it, at 20000 ms or later.
        Lecture.drag(bar, 20);
        playPause.performClick();
        Lecture.idle(500);
        assertTrue(Lecture.service(activity).player.isPlaying);
        assertTrue(position() >= 20000);
    }

    @Test
    public void playTappedBeforeThePlayerServiceIsConnectedStartsTheEpisodeOnceItIs() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Host.waitFor(() -> Lecture.row(activity, "Bien dormir en hiver") != null);
        PlayerManager.instance = null; // made anew: its service is not connected yet
        Lecture.row(activity, "Bien dormir en hiver").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Play is tapped right after the row opens, while the new manager has no connected
        // service; the episode must still start once it connects.
        activity.findViewById(R.id.iv_play_pause).performClick();
        Host.waitFor(() -> Lecture.service(activity) != null && Lecture.service(activity).isPlaying());
    }

    @Test
    public void theScreensLeftAndTheClosedAppNoLongerListenToThePlayer() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        Host.waitFor(() -> Lecture.service(activity).isPlaying());
        // Twice, the player screen is left for the list and reopened from the notification, so
        // each leave and reopen must drop its listener; after destroy none may remain in
        // listeners.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.menu_rl_list).performClick();
            Lecture.shown(activity, R.id.player_bottom_bar);
            controller.newIntent(Lecture.opened(Lecture.notification(1).contentIntent));
            Lecture.shown(activity, R.id.iv_close);
        }
        controller.pause().stop().destroy();
        assertTrue(PlayerManager.getInstance(activity).listeners.isEmpty());
        // The notification opens the playing episode in a new screen.
        Lecture.shown(Robolectric.buildActivity(GestionActivity.class, Lecture.opened(Lecture.notification(1).contentIntent)).setup().get(), R.id.iv_close);
    }

    @Test
    public void anEpisodeThatEndsOrWhoseServiceGoesLetsTheWifiGo() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        Host.waitFor(() -> Lecture.service(activity).isPlaying() && position() > 0);
        MyPlayerService service = Lecture.service(activity);
        // Waits for the episode to end, after which the service must report not playing and
        // release wifi.
        Host.waitFor(() -> !service.player.isPlaying);
        assertFalse(service.isPlaying());
        assertFalse(Lecture.wifi(service));
        activity.findViewById(R.id.iv_play_pause).performClick();
        Host.waitFor(() -> position() > 0);
        // Calling onDestroy directly during playback must also free the player and wifi.
        service.onDestroy();
        assertNull(service.player.player);
        assertFalse(Lecture.wifi(service));
    }

    @Test
    public void closingWhileTheStreamReconnectsKeepsItClosed() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        IndicatorSeekBar bar = Lecture.shown(activity, R.id.isb_seek_player);
        Host.waitFor(() -> bar.getProgress() >= 2);
        // Stopping the server before the seek makes the player fail, and close is pressed while it
        // is in error. The server comes back, and after 6000 ms player.player must still be null,
        // so no reconnect reopened it.
        server.StubServer.stop();
        Lecture.drag(bar, 25);
        Host.waitFor(() -> Lecture.service(activity).player.player.getPlayerError() != null);
        activity.findViewById(R.id.iv_close).performClick();
        server.StubServer.start();
        Lecture.idle(6000);
        assertNull(Lecture.service(activity).player.player);
    }

    @Test
    public void aFailingStreamShowsThePlaybackError() throws Exception {
        Podcast podcast = new Podcast();
        podcast.id = "9";
        Emission lost = new Emission();
        lost.id = "9099";
        lost.link = "https://api.service.example/media/absent.mp3";
        // Opens the episode screen directly with a link the server does not serve; tv_error must
        // show and the player must not be playing.
        activity.showEmissionFragment(podcast, lost);
        Lecture.shown(activity, R.id.tv_error);
        assertFalse(Lecture.service(activity).player.isPlaying);
    }

    @Test
    public void openingAnotherEpisodeStopsTheFirstAndPlaysIt() throws Exception {
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        Host.waitFor(() -> Lecture.service(activity).isPlaying());
        // Back returns to the podcast's episode list; the second episode must replace the first in
        // the player and in notification 1.
        activity.onBackPressed();
        Lecture.tap(activity, "Le sucre caché");
        Host.waitFor(() -> "9002".equals(Lecture.service(activity).player.emissionId) && position() > 0);
        assertEquals("Le sucre caché", Lecture.text(Lecture.notification(1), Notification.EXTRA_TEXT));
    }
}
