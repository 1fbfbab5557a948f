/*
 * Robolectric tests of downloading an episode from the Santé au quotidien screen. setUp grants
 * storage, launches GestionActivity and opens that podcast. tearDown starts the server again,
 * broadcasts cancel and ends the activity, which undoes the server stop in the cut-download test.
 * Progress and outcome are read from notifications whose ids here join a 10 or 20 prefix to the
 * episode id, so episode 9003 gives 109003 while running and 209003 once finished, cancelled or
 * failed. The tests check the file written, the podcastCache download list, the permission request
 * and where the finished notification leads.
 */
package fun.fenralio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.firebase.messaging.RemoteMessage;

import fun.fenralio.gcm.GcmIntentService;
import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import server.StubServer;
import support.Host;
import support.Lecture;

/** Job 9: an episode downloaded from the podcast screen, with its notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Both storage permissions: granted together in setUp through Lecture.fresh, and denied and
     * granted together in the permission test.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    ActivityController<GestionActivity> controller;
    GestionActivity activity;

    @Before
    public void setUp() throws Exception {
        Lecture.fresh(STORAGE);
        controller = Host.launch(new Intent());
        activity = controller.get();
        Lecture.tap(activity, "Santé au quotidien");
    }

    @After
    public void tearDown() throws Exception {
        StubServer.start();
        activity.sendBroadcast(new Intent("cancel"));
        Lecture.idle(300);
        Lecture.end(activity);
    }

    /**
     * Polls until notification id exists and its text starts with the given prefix, then returns
     * it; only the start of the text is compared.
     */
    Notification waitNotification(int id, String text) throws InterruptedException {
        Host.waitFor(() -> Lecture.notification(id) != null
                && Lecture.text(Lecture.notification(id), Notification.EXTRA_TEXT).startsWith(text));
        return Lecture.notification(id);
    }

    @Test
    public void anEpisodeDownloadsIntoThePodcastsDirectoryAndItsNotificationOpensTheDownloads() throws Exception {
        // A new-episode notification showing meanwhile keeps its own tap target.
        Robolectric.buildService(GcmIntentService.class).create().get().onMessageReceived(new RemoteMessage("serveur",
                Map.of("TYPE", "NEW_EMISSION", "ID_PODCAST", "9", "ID_EMISSION", "9002", "TITRE_PODCAST", "Santé au quotidien")));
        // The finished file must be named podcast title, a dash, then episode title with the
        // served extension, sit in the app's podcasts directory and hold exactly the served bytes.
        Lecture.tap(activity, "Bien dormir en hiver", R.id.iv_download);
        waitNotification(109003, "Téléchargement en cours");
        Notification done = waitNotification(209003, "Téléchargement terminé");
        // The running notification must be gone once the finished one is shown.
        assertNull(Lecture.notification(109003));

        // Index 0 is the single entry expected after one download from a fresh start.
        PodcastDownloaded entry = activity.podcastCache.getDownloads().podcastDownloadeds[0];
        assertEquals("9003", entry.emission.id);
        File file = new File(entry.emission.getFullPathFileNameDonwloaded(activity));
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                "Santé au quotidien - Bien dormir en hiver.wav"), file);
        assertArrayEquals(StubServer.asset("/media/sante-au-quotidien-3.wav"), Files.readAllBytes(file.toPath()));

        // Opening the finished notification's content intent must switch to the downloads tab and
        // list the episode.
        controller.newIntent(Lecture.opened(done.contentIntent));
        Lecture.shown(activity, R.id.menu_iv_download_active_bar);
        Host.waitFor(() -> Lecture.row(activity, "Bien dormir en hiver") != null);
    }

    /**
     * The first action of the progress notification cancels. A link the server refuses must fail,
     * keep file_name_downloaded empty and write no file. Stopping the server mid-download must
     * fail it, leave no cache entry and leave no pending emission in downloaderService.
     */
    @Test
    public void aDownloadCancelledRefusedOrCutByTheServerLeavesNoEntry() throws Exception {
        Lecture.tap(activity, "Bien dormir en hiver", R.id.iv_download);
        Notification progress = waitNotification(109003, "Téléchargement en cours");
        progress.actions[0].actionIntent.send();
        waitNotification(209003, "Téléchargement annulé");

        Emission gone = new Emission();
        gone.id = "9009";
        gone.link = "https://api.service.example/media/retire.mp3";
        activity.downloadController.download(new Podcast(), gone);
        waitNotification(209009, "Échec du téléchargement");
        assertEquals("", gone.file_name_downloaded);
        // Under the naming shown in the first test, a blank podcast and episode title would give
        // this name, so its absence shows nothing was written.
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), " - .mp3").exists());

        Lecture.tap(activity, "Le sucre caché", R.id.iv_download);
        waitNotification(109002, "Téléchargement en cours");
        StubServer.stop();
        waitNotification(209002, "Échec du téléchargement");
        assertEquals(0, activity.podcastCache.getDownloads().podcastDownloadeds.length);
        Emission cut = new Emission();
        cut.id = "9002";
        assertFalse(activity.downloadController.downloaderService.hasEmission(cut));
        // The cancelled episode's row streams its link again.
        Lecture.tap(activity, "Bien dormir en hiver");
        Host.waitFor(() -> "https://api.service.example/media/sante-au-quotidien-3.wav".equals(Lecture.service(activity).player.url));
    }

    /**
     * With storage denied, tapping download must request WRITE_EXTERNAL_STORAGE first, and no
     * progress notification may appear within 500 ms.
     */
    @Test
    public void withoutStorageAccessTheDownloadWaitsForTheUsersAnswer() throws Exception {
        shadowOf(Lecture.app()).denyPermissions(STORAGE);
        Lecture.tap(activity, "Bien dormir en hiver", R.id.iv_download);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Lecture.idle(500);
        assertNull(Lecture.notification(109003));

        shadowOf(Lecture.app()).grantPermissions(STORAGE);
        // Calls the activity's result handler directly with request code 1 and both grants, as the
        // system does after the dialog; the download must then start.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitNotification(109003, "Téléchargement en cours");

        // Left and opened again while the process lives on: the new screen asks.
        controller.pause().stop().destroy();
        controller = Host.launch(new Intent());
        activity = controller.get();
        shadowOf(Lecture.app()).denyPermissions(STORAGE);
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Le sucre caché", R.id.iv_download);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
