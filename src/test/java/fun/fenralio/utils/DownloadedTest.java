/*
 * Robolectric test of the downloads tab. It writes a served audio file where the entry expects it,
 * registers the entry in podcastCache, then plays it from the tab and deletes it there. Playback
 * must use the local file path as the player url. The delete must remove both the file and the
 * cache entry and show the empty-tab message.
 */
package fun.fenralio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.warkiz.widget.IndicatorSeekBar;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;
import fun.fenralio.objet.PodcastDownloaded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;
import support.Host;
import support.Lecture;

/** Job 10: the downloaded episodes: listed, played from their file, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedTest {

    GestionActivity activity;

    @Before
    public void setUp() throws Exception {
        Lecture.fresh();
        activity = Host.launch(new Intent()).get();
    }

    @After
    public void tearDown() {
        Lecture.end(activity);
    }

    @Test
    public void aDownloadedEpisodeIsListedPlayedFromItsFileAndDeleted() throws Exception {
        // The entry is built by hand with the same podcast, episode and file name a download of
        // 9003 gives, so getFullPathFileNameDonwloaded resolves to the file written below.
        PodcastDownloaded earlier = new PodcastDownloaded();
        earlier.podcast.id = "9";
        earlier.podcast.title = "Santé au quotidien";
        earlier.emission.id = "9003";
        earlier.emission.title = "Bien dormir en hiver";
        earlier.emission.link = "https://api.service.example/media/sante-au-quotidien-3.wav";
        earlier.emission.file_name_downloaded = "Santé au quotidien - Bien dormir en hiver.wav";
        File file = new File(earlier.emission.getFullPathFileNameDonwloaded(activity));
        Files.write(file.toPath(), StubServer.asset("/media/sante-au-quotidien-3.wav"));
        activity.podcastCache.addDownloaded(earlier);

        activity.findViewById(R.id.menu_rl_download).performClick();
        Lecture.tap(activity, "Bien dormir en hiver");
        IndicatorSeekBar bar = Lecture.shown(activity, R.id.isb_seek_player);
        // Seek bar progress of at least 1 shows the file has started playing.
        Host.waitFor(() -> bar.getProgress() >= 1);
        assertEquals(file.getPath(), Lecture.service(activity).player.url);

        activity.findViewById(R.id.menu_rl_download).performClick();
        Lecture.tap(activity, "Bien dormir en hiver", R.id.iv_croix);
        assertFalse(file.exists());
        assertEquals(0, activity.podcastCache.getDownloads().podcastDownloadeds.length);
        Lecture.shown(activity, R.id.tv_aucun_telechargement);
    }
}
