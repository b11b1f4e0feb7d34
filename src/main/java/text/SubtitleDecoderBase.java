/*
 * Subclasses implement the three-argument decode; the public decode always passes the array's full
 * length as the size and false for reset.
 */
package text;

/** Base of the subtitle decoders: callers hand a whole sample to {@link #decode(byte[])}. */
public abstract class SubtitleDecoderBase {
    private final String name;

    protected SubtitleDecoderBase(String name) {
        this.name = name;
    }

    public final Subtitle decode(byte[] data) {
        return decode(data, data.length, false);
    }

    protected abstract Subtitle decode(byte[] data, int size, boolean reset);
}
