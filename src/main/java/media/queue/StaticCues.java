/*
 * Presents a fixed cue list as a subtitle with one event at time 0: the cues show at any time from
 * 0 on, and nothing before.
 */
package media.queue;

import static com.google.android.exoplayer2.util.Assertions.checkArgument;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.Collections;
import java.util.List;

/** {@link Subtitle} with a single event time of 0 containing a fixed list of {@link Cue Cues}. */
final class StaticCues implements Subtitle {

  private final List<Cue> cues;

  public StaticCues(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public long getEventTime(int index) {
    // Index 0 is the only valid one, matching getEventTimeCount of 1.
    checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Before time 0 the next event is index 0; from 0 on none is left, so C.INDEX_UNSET.
    return timeUs < 0 ? 0 : C.INDEX_UNSET;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }
}
