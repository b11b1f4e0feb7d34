/*
 * Holds one sample's cues as a single event at time 0; getCues returns the same list for any time,
 * and there is never a next event.
 */
package subtitle.pgs;

import text.Subtitle;

import java.util.List;

final class PgsSubtitle implements Subtitle {

    private final List cues;

    public PgsSubtitle(List list) {
        this.cues = list;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        return 0L;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List getCues(long timeUs) {
        return cues;
    }
}
