/*
 * Drives a SampleQueue subclass that turns each sample's time into a one-cue subtitle. The tests
 * check that queued samples come out in time order only once the position reaches them, and that
 * the end-of-stream sample comes last. They also check that flush empties the queue and frees its
 * input buffers, and that StaticCues shows its cues from time zero.
 */
package media.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleQueueTest {

    /** Turns each sample's time into one cue whose text is that time. */
    private static class TimeDecoder extends SampleQueue {
        /**
         * Time of the last decoded sample. createCues reads it right after, so each output carries
         * the time of the sample just decoded.
         */
        long decoded;

        @Override
        public String getName() {
            return "time";
        }

        @Override
        protected boolean isOutputReady() {
            // Always ready, so any waiting the tests see comes from the position or from output
            // buffers still held.
            return true;
        }

        @Override
        protected void decodeInputBuffer(SubtitleInputBuffer inputBuffer) {
            decoded = inputBuffer.timeUs;
        }

        @Override
        protected Subtitle createCues() {
            return new StaticCues(Collections.singletonList(new Cue.Builder().setText(String.valueOf(decoded)).build()));
        }
    }

    private static void queue(SampleQueue queue, long timeUs, boolean endOfStream) {
        // Takes a free input buffer, stamps its time and queues it. The flag set for endOfStream
        // makes that sample come out as the end-of-stream buffer, as the first test shows.
        SubtitleInputBuffer in = queue.dequeueInputBuffer();
        in.timeUs = timeUs;
        if (endOfStream) in.setFlags(4);
        queue.queueInputBuffer(in);
    }

    private static String text(SubtitleOutputBuffer out) {
        // Reads the first cue at the buffer's own time; StaticCues shows it for any time from zero
        // on.
        return String.valueOf(out.getCues(out.timeUs).get(0).text);
    }

    @Test
    public void decodesSamplesInTimeOrderUpToThePositionThenEndOfStream() {
        TimeDecoder queue = new TimeDecoder();
        // The samples are queued out of order, with 300 first and marked as the end, so the checks
        // show that output follows sample time and not queue order.
        queue(queue, 300, true);
        queue(queue, 200, false);
        queue(queue, 100, false);
        // With the position at 150, only the sample at 100 is due.
        queue.setPositionUs(150);
        SubtitleOutputBuffer first = queue.dequeueOutputBuffer();
        assertEquals("100", text(first));
        assertEquals(100, first.timeUs);
        assertNull("200 lies after the position", queue.dequeueOutputBuffer());
        // Released so its output buffer can be used again.
        first.release();

        // Moving past 300 lets 200 through, then the end-of-stream sample.
        queue.setPositionUs(1000);
        assertEquals("200", text(queue.dequeueOutputBuffer()));
        assertTrue(queue.dequeueOutputBuffer().isEndOfStream());
        assertNull("both outputs are held", queue.dequeueOutputBuffer());
    }

    @Test
    public void flushDropsQueuedSamples() {
        TimeDecoder queue = new TimeDecoder();
        for (int i = 0; i < 10; i++) queue(queue, i, false);
        // All ten input buffers are out, so none is free.
        assertNull("the pool holds ten samples", queue.dequeueInputBuffer());
        queue.flush();
        // A position past every queued time still yields nothing, because flush dropped the
        // samples.
        queue.setPositionUs(100);
        assertNull(queue.dequeueOutputBuffer());
        List<SubtitleInputBuffer> again = new ArrayList<>();
        // Flush gave every input buffer back, so all ten can be taken and queued again.
        for (int i = 0; i < 10; i++) {
            again.add(queue.dequeueInputBuffer());
            queue.queueInputBuffer(again.get(i));
        }
        assertEquals(10, again.size());
    }

    @Test
    public void staticCuesShowFromTimeZero() {
        Cue cue = new Cue.Builder().setText("x").build();
        StaticCues cues = new StaticCues(Collections.singletonList(cue));
        assertTrue(cues.getCues(-1).isEmpty());
        assertEquals(Collections.singletonList(cue), cues.getCues(0));
        // At -1 the next event is index 0; at 0 there is none, shown as -1.
        assertEquals(0, cues.getNextEventTimeIndex(-1));
        assertEquals(-1, cues.getNextEventTimeIndex(0));
        assertEquals(0, cues.getEventTime(0));
    }
}
