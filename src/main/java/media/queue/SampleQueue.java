/*
 * Pools subtitle input and output buffers around a time-ordered queue, so a subclass only has to
 * decode samples and build cues. The caller takes an input with dequeueInputBuffer, fills it and
 * hands it back with queueInputBuffer, which stamps it with a sequence number and queues it by
 * time. dequeueOutputBuffer then decodes queued samples whose time is at or before the position
 * set by setPositionUs, and returns an output as soon as isOutputReady reports true. Outputs
 * return to the pool through their own release, and flush puts every input back and resets the
 * counters.
 */
package media.queue;

import static com.google.android.exoplayer2.util.Assertions.checkArgument;
import static com.google.android.exoplayer2.util.Assertions.checkState;
import static com.google.android.exoplayer2.util.Util.castNonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/** Base class for {@link SubtitleDecoder SubtitleDecoders} used as queue-based media decoders. */
abstract class SampleQueue implements SubtitleDecoder {

  /**
   * Fixed pool sizes: ten inputs and two outputs are made up front, and the dequeue methods return
   * null once a pool is drained instead of allocating more.
   */
  private static final int MAX_INPUT_BUFFER_COUNT = 10;
  private static final int MAX_OUTPUT_BUFFER_COUNT = 2;

  private final ArrayDeque<Sample> availableInputs;
  private final ArrayDeque<SubtitleOutputBuffer> availableOutputs;
  private final PriorityQueue<Sample> queuedInputs;

  /**
   * Stamps queued samples in arrival order so samples with equal times keep that order in the
   * priority queue; reset to zero by flush.
   */
  private long sequenceCounter;
  private long positionUs;
  /**
   * The one input handed out and not yet queued; while it is non-null, another dequeueInputBuffer
   * fails its checkState.
   */
  private Sample dequeuedInput;

  public SampleQueue() {
    availableInputs = new ArrayDeque<>();
    for (int i = 0; i < MAX_INPUT_BUFFER_COUNT; i++) {
      availableInputs.add(new Sample());
    }

    availableOutputs = new ArrayDeque<>();
    for (int i = 0; i < MAX_OUTPUT_BUFFER_COUNT; i++) {
      // Each output's release routes back to releaseOutputBuffer, which clears it and returns it
      // to this pool.
      availableOutputs.add(new ReleasableOutputBuffer(this::releaseOutputBuffer));
    }

    queuedInputs = new PriorityQueue<>();
  }

  /**
   * Clears the sample before returning it to the pool so its next user starts from an empty
   * buffer.
   */
  private void recycleInputBuffer(Sample sample) {
    sample.clear();
    availableInputs.add(sample);
  }

  @Override
  public void setPositionUs(long positionUs) {
    this.positionUs = positionUs;
  }

  @Override
  public void flush() {
    sequenceCounter = 0;
    positionUs = 0L;
    // Every input is either pooled, queued or handed out, so draining the queue and the handed-out
    // one leaves all ten in the pool.
    while (!queuedInputs.isEmpty()) {
      recycleInputBuffer(castNonNull(queuedInputs.poll()));
    }
    if (dequeuedInput != null) {
      recycleInputBuffer(dequeuedInput);
      dequeuedInput = null;
    }
  }

  @Override
  public void release() {
    // Do nothing.
  }

  @Override
  public SubtitleInputBuffer dequeueInputBuffer() {
    // Only one input may be out at a time; a second call before queueInputBuffer fails the state
    // check. Returns null when the pool is empty.
    checkState(dequeuedInput == null);
    if (availableInputs.isEmpty()) {
      return null;
    }
    return dequeuedInput = availableInputs.pollFirst();
  }

  @Override
  public SubtitleOutputBuffer dequeueOutputBuffer() {
    // Checked first so a decoded sample has an output to fill; with both outputs held by the
    // caller, nothing is decoded and null is returned.
    if (availableOutputs.isEmpty()) {
      return null;
    }
    // When positionUs is changed, we iterate to find the queued samples and decode them in order.
    while (!queuedInputs.isEmpty() && castNonNull(queuedInputs.peek()).timeUs <= positionUs) {
      // Samples come out earliest first, end of stream after all others; e.g. position 5000 with
      // queued times 3000, 4000 and 6000 decodes 3000 and, unless that makes output ready, 4000,
      // leaving 6000 queued.
      Sample sample = castNonNull(queuedInputs.poll());
      if (sample.isEndOfStream()) {
        SubtitleOutputBuffer outputBuffer = castNonNull(availableOutputs.pollFirst());
        outputBuffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
        recycleInputBuffer(sample);
        return outputBuffer;
      }
      decodeInputBuffer(sample);
      if (isOutputReady()) {
        Subtitle cues = createCues();
        SubtitleOutputBuffer outputBuffer = castNonNull(availableOutputs.pollFirst());
        outputBuffer.setContent(sample.timeUs, cues, Long.MAX_VALUE);
        recycleInputBuffer(sample);
        return outputBuffer;
      }
      // A sample that leaves output not ready is still recycled, and the loop moves on to the next
      // due sample.
      recycleInputBuffer(sample);
    }
    // Reached when no queued sample is due yet, or all due ones were consumed without making
    // output ready.
    return null;
  }

  /**
   * Lets a subclass take an output straight from the pool; null when both are out.
   */
  protected final SubtitleOutputBuffer pollOutputBuffer() {
    return availableOutputs.pollFirst();
  }

  protected final long getPositionUs() {
    return positionUs;
  }

  @Override
  public void queueInputBuffer(SubtitleInputBuffer buffer) {
    // Only the buffer last returned by dequeueInputBuffer may be queued; any other fails the
    // argument check.
    checkArgument(buffer == dequeuedInput);
    Sample sample = (Sample) buffer;
    // Decode-only samples are never queued and go straight back to the pool.
    if (sample.isDecodeOnly()) {
      recycleInputBuffer(sample);
    } else {
      // Post-increment: the first sample after construction or flush gets sequence 0.
      sample.sequence = sequenceCounter++;
      queuedInputs.add(sample);
    }
    dequeuedInput = null;
  }

  /**
   * Reached through each output buffer's release; clearing first means a reused output starts
   * empty.
   */
  protected void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
    outputBuffer.clear();
    availableOutputs.add(outputBuffer);
  }

  protected abstract boolean isOutputReady();

  protected abstract void decodeInputBuffer(SubtitleInputBuffer inputBuffer);

  protected abstract Subtitle createCues();

  /**
   * Priority queue order: samples that are not end of stream first, then by time, then by
   * sequence.
   */
  private static final class Sample extends SubtitleInputBuffer implements Comparable<Sample> {

    private long sequence;

    @Override
    public int compareTo(Sample other) {
      if (isEndOfStream() != other.isEndOfStream()) {
        return isEndOfStream() ? 1 : -1;
      }
      // Returns the sign rather than the difference, since a long cannot be returned as an int;
      // e.g. times 1000 and 2000 give -1000 and so -1.
      long timeUsDiff = timeUs - other.timeUs;
      if (timeUsDiff == 0) {
        long sequenceDiff = sequence - other.sequence;
        if (sequenceDiff == 0) {
          return 0;
        }
        // Equal times fall back to queue order, so two samples at 1000 with sequences 3 and 4 come
        // out 3 first.
        return sequenceDiff <= 0 ? -1 : 1;
      }
      return timeUsDiff <= 0 ? -1 : 1;
    }
  }

  /**
   * Output buffer whose release hands itself back to the owner given at construction.
   */
  private static final class ReleasableOutputBuffer extends SubtitleOutputBuffer {

    private DecoderOutputBuffer.Owner<ReleasableOutputBuffer> releaseCallback;

    public ReleasableOutputBuffer(
        DecoderOutputBuffer.Owner<ReleasableOutputBuffer> releaseCallback) {
      this.releaseCallback = releaseCallback;
    }

    @Override
    public final void release() {
      releaseCallback.releaseOutputBuffer(this);
    }
  }
}
