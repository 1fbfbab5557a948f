/*
 * Exercises DownloadStore on a database from AppDatabase after Host.freshInstall. The tests cover
 * the single-value slots and their defaults, and the launch counter. They also cover the list of
 * downloaded episodes, which must come newest first, lose their file on delete, and drop entries
 * whose file is gone on cleanUp.
 */
package app.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fun.fenralio.objet.PodcastDownloaded;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {

    private Application app;
    private DownloadStore store;

    @Before
    public void open() throws Exception {
        Host.freshInstall();
        app = RuntimeEnvironment.getApplication();
        store = DownloadStore.getInstance(new AppDatabase(app).getDatabase());
    }

    /**
     * Builds an episode whose file is named id.mp3 under the app's download path. The parent
     * folders are always created, but a one-byte file is written only when withFile is true, so
     * false models a download whose file has vanished.
     */
    private PodcastDownloaded downloaded(String id, boolean withFile) throws Exception {
        PodcastDownloaded pod = new PodcastDownloaded();
        pod.emission.id = id;
        pod.emission.file_name_downloaded = id + ".mp3";
        File file = new File(pod.emission.getFullPathFileNameDonwloaded(app));
        file.getParentFile().mkdirs();
        if (withFile) Files.write(file.toPath(), new byte[]{1});
        return pod;
    }

    @Test
    public void slotsKeepTheirValuesAndFallBackToTheirDefaults() {
        // The fresh defaults are AUDIO_VIDEO for the media type, "0" for the notification count
        // and the test device id for the user id; the last update date falls back to the passed
        // default.
        assertEquals("AUDIO_VIDEO", store.getMediaType());
        assertEquals("0", store.getNotifCount());
        assertEquals("appareil-de-test", store.getUserId(app));
        assertEquals("2020", store.getLastUpdateDate("2020"));
        store.setMediaType("VIDEO");
        // The count is stored from an int and read back as the string "3".
        store.setNotifCount(3);
        store.setUserId("jeton");
        store.setLastSearch("jazz");
        store.setLastUpdateDate("2026-12-13 10:00:00");
        assertEquals("VIDEO", store.getMediaType());
        assertEquals("3", store.getNotifCount());
        assertEquals("jeton", store.getUserId(app));
        assertEquals("jazz", store.getLastSearch(""));
        assertEquals("2026-12-13 10:00:00", store.getLastUpdateDate("2020"));
        // Each initialize() counts one launch, so two calls after a fresh install give 2.
        store.initialize();
        store.initialize();
        assertEquals(2, store.getLaunchCount());
    }

    @Test
    public void downloadsComeNewestFirstAndLeaveWithTheirFile() throws Exception {
        store.initialize();
        PodcastDownloaded first = downloaded("e1", true);
        PodcastDownloaded second = downloaded("e2", true);
        store.addDownloaded(first);
        store.addDownloaded(second);
        // The later add comes first in the array.
        assertEquals("e2", store.getDownloads().podcastDownloadeds[0].emission.id);

        // Deleting takes the context and removes the episode's file as well as its entry.
        store.deleteDownloaded(first, app);
        assertFalse(new File(first.emission.getFullPathFileNameDonwloaded(app)).exists());
        assertEquals(1, store.getDownloads().podcastDownloadeds.length);
        assertEquals("e2", store.getDownloads().podcastDownloadeds[0].emission.id);
    }

    @Test
    public void cleanUpDropsDownloadsWhoseFileIsGone() throws Exception {
        store.initialize();
        store.addDownloaded(downloaded("kept", true));
        store.addDownloaded(downloaded("lost", false));
        // cleanUp keeps "kept", whose file exists, and drops "lost", whose file was never written.
        store.cleanUp(app);
        assertEquals(1, store.getDownloads().podcastDownloadeds.length);
        assertEquals("kept", store.getDownloads().podcastDownloadeds[0].emission.id);
        assertTrue(new File(store.getDownloads().podcastDownloadeds[0].emission.getFullPathFileNameDonwloaded(app)).exists());
    }
}
