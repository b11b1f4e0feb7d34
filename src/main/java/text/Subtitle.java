/*
 * Lets a caller step through event times by index and fetch the cues in effect at a given time.
 */
package text;

import java.util.List;

/** Cues that change at event times. */
public interface Subtitle {
    int getEventTimeCount();

    long getEventTime(int index);

    int getNextEventTimeIndex(long timeUs);

    List<Cue> getCues(long timeUs);
}
