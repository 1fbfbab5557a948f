/*
 * Tests StreamPlayer end to end against a local HttpServer that serves a generated WAV at a
 * controlled rate. Each test plays a URL, then uses waitFor to move the main looper and real time
 * together until a listener event or a player position shows up. The listener records events in a
 * shared list along with the last progress value. The tests cover play, pause and resume from the
 * saved position, seeking and ending, a 404 link, a stream cut during a seek that recovers once
 * the server is back, and playing with no listener.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * StreamPlayer on ExoPlayer, playing a WAV served over plain http on 127.0.0.1.
 *
 * Robolectric's ShadowAudioTrack counts every byte written as already played, so ExoPlayer plays
 * as fast as data arrives: the server sends the episode at four times its real rate, and the
 * position advances with the data.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    /**
     * 16-bit mono, so one second is 8000 samples of two bytes, or 16000 bytes, and the 60-second
     * episode is 960000 bytes of data.
     */
    private static final int RATE = 8000, SECONDS = 60, BYTES_PER_SECOND = RATE * 2;

    private HttpServer server;
    private String base;
    /**
     * Written from the player's threads and read by the test thread, hence the concurrent list and
     * the volatile fields.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile long lastProgress = -1;
    /**
     * When set, the episode path answers 503 to every request.
     */
    private volatile boolean down;
    private StreamPlayer player;

    /** A mono 16-bit WAV: a plain tone. */
    private static byte[] wav() {
        int samples = RATE * SECONDS;
        // 44 bytes of RIFF header, then the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: total size less eight, a 16-byte fmt chunk, PCM format 1, one
        // channel, the rate, bytes per second, two-byte frames, 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(BYTES_PER_SECOND)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000 out of 32767.
            b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / RATE)));
        }
        return b.array();
    }

    @Before
    public void start() throws Exception {
        byte[] audio = wav();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a new range request be served while an earlier response is still
        // streaming.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/episode.wav", exchange -> {
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the start offset from a header such as bytes=32000-. With no header, the whole
            // file is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (audio.length - 1) + "/" + audio.length);
            }
            // Sends 206 with a Content-Range for a partial answer, or 200 for the full file; the
            // length is what remains from the offset.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, audio.length - from);
            // If a write fails because the connection was closed, the catch below just ends this
            // response.
            try (OutputStream out = exchange.getResponseBody()) {
                // Worked numbers: 1600 bytes is a tenth of a second of audio, sent every 25 ms.
                int chunk = BYTES_PER_SECOND / 10;
                for (int at = from; at < audio.length; at += chunk) {
                    out.write(audio, at, Math.min(chunk, audio.length - at));
                    out.flush();
                    Thread.sleep(25);
                }
            } catch (Exception closedByPlayer) {
            }
        });
        server.createContext("/missing.wav", exchange -> {
            // Every request here gets 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        player = new StreamPlayer(RuntimeEnvironment.getApplication());
        // The listener turns each callback into a text event the tests search for; onBuffering is
        // ignored.
        player.setListener(new PlaybackBase.Listener() {
            public void onReady() { events.add("ready"); }
            public void onBuffering(int percent) { }
            public void onStopped(String emissionId, long position) { events.add("stopped " + emissionId); }
            public void onError(String error, String emissionId, String url) { events.add("error " + emissionId + " " + url); }
            public void onEnded(long duration) { events.add("ended " + duration); }
            public void onStarted(long position) { events.add("started"); }
            public void onProgress(long total, long current) { lastProgress = current; }
        });
    }

    @After
    public void stop() {
        player.stop();
        // The server stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper with the clock moving, as the player's threads need, until done. */
    private boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Each step moves the looper clock 20 ms and sleeps 20 ms of real time, so posted tasks
        // run and the player's own threads make progress. It returns whether the condition holds
        // at the end, so a condition that is always false makes it a plain delay.
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private long position() {
        // Position in milliseconds, read from the underlying player.
        return player.player.getCurrentPosition();
    }

    @Test
    public void playsAdvancesPausesResumesSeeksAndEnds() throws Exception {
        String url = base + "/episode.wav";
        player.play(url, "e1", 0);
        assertTrue(waitFor(10000, () -> events.contains("started")));
        assertTrue(events.contains("ready"));
        assertTrue(player.isPlaying);
        // The duration follows from the WAV header: 60 seconds, or 60000 ms.
        assertEquals(SECONDS * 1000, player.player.getDuration());

        long first = position();
        // The position must run more than two seconds past where it was, which shows playback
        // follows the data.
        assertTrue(waitFor(5000, () -> position() > first + 2000));
        assertTrue(waitFor(1000, () -> lastProgress > first));

        player.pause();
        assertTrue(waitFor(1000, () -> events.contains("stopped e1")));
        assertFalse(player.isPlaying);
        // A short delay lets the pause settle before the position is read; a second later it must
        // not have moved.
        waitFor(300, () -> false);
        long paused = position();
        assertTrue(paused > 0);
        waitFor(1000, () -> false);
        assertEquals(paused, position());

        // the same episode again continues from where it was paused
        long resume = player.resumePosition;
        // resumePosition is saved on pause and lies within half a second of the frozen position.
        assertTrue(Math.abs(resume - paused) < 500);
        // Playing the same URL and id seeks to the saved position at once, before any looper step.
        player.play(url, "e1", 0);
        assertEquals(resume, position());
        assertTrue(waitFor(10000, () -> player.player.isPlaying()));
        assertTrue(position() >= resume);

        // Seeking near the end leaves three seconds, so the ended event with the 60000 ms duration
        // follows.
        player.restorePosition(57000, url, "e1");
        assertEquals(57000, position());
        assertTrue(waitFor(10000, () -> position() >= 57000));
        assertTrue(waitFor(10000, () -> events.contains("ended " + SECONDS * 1000)));
        // A seek after the end only moves the position.
        player.restorePosition(10000, url, "e1");
        // isPlaying stays false for the whole two seconds, so waitFor returns false.
        assertFalse(waitFor(2000, () -> player.player.isPlaying()));
    }

    @Test
    public void aFailingLinkIsReportedToTheListener() throws Exception {
        player.play(base + "/episode.wav", "e1", 0);
        // Plays e1 for a while and pauses it, so a saved position exists before the second episode
        // starts.
        assertTrue(waitFor(10000, () -> position() > 1000));
        waitFor(300, () -> false);
        player.pause();
        events.clear();
        String url = base + "/missing.wav";
        player.play(url, "e2", 0);
        assertTrue(waitFor(10000, () -> events.contains("error e2 " + url)));
        assertFalse(events.contains("ready"));
        // The failing episode has no saved position: resumePosition is 0.
        assertEquals(0, player.resumePosition);
    }

    @Test
    public void aStreamCutWhilePlayingReconnectsAndPlaysOn() throws Exception {
        String url = base + "/episode.wav";
        player.play(url, "e1", 0);
        assertTrue(waitFor(10000, () -> position() > 1000));
        // With the server down, the seek to 40 s needs a new request, which gets 503 and is
        // reported as an error for e1.
        down = true;
        player.restorePosition(40000, url, "e1");
        assertTrue(waitFor(10000, () -> events.contains("error e1 " + url)));
        // Once the server answers again, the player reconnects by itself and reports ready and
        // playing, with no further call from the test.
        down = false;
        events.clear();
        assertTrue(waitFor(15000, () -> events.contains("ready")));
        assertTrue(player.isPlaying);
    }

    @Test
    public void playsWithNoListener() throws Exception {
        // A null listener must not keep playback from advancing.
        player.setListener(null);
        player.play(base + "/episode.wav", "e1", 0);
        assertTrue(waitFor(10000, () -> position() > 1000));
    }
}
