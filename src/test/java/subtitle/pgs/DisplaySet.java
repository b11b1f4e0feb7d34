/*
 * Assembles PGS-style byte streams for the decoder tests. Every segment is written as a type byte,
 * a two-byte big-endian body length and then the body. Calls append segments in order to one
 * shared buffer, and end() closes the stream with a bodiless segment and returns the bytes.
 * deflate produces the zlib-compressed form, so the same sample can be fed compressed.
 */
package subtitle.pgs;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/** Builds bitmap subtitle samples segment by segment, for tests and the example. */
public final class DisplaySet {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * write(int) keeps only the low eight bits, so body values must lie in 0..255 and a body must
     * be shorter than 65536 bytes.
     */
    private DisplaySet segment(int type, int... body) {
        out.write(type);
        out.write(body.length >> 8);
        out.write(body.length);
        for (int b : body) out.write(b);
        return this;
    }

    /** Entries of {id, Y, Cr, Cb, alpha}. */
    public DisplaySet palette(int[]... entries) {
        // The first two body bytes stay zero, and each entry takes five bytes after them: two
        // entries make a 12-byte body.
        int[] body = new int[2 + 5 * entries.length];
        for (int i = 0; i < entries.length; i++) System.arraycopy(entries[i], 0, body, 2 + 5 * i, 5);
        return segment(0x14, body);
    }

    /** The first fragment of a width x height object whose run-length data is rle; it holds the first count bytes. */
    public DisplaySet object(int width, int height, int[] rle, int count) {
        int[] body = new int[11 + count];
        // The stored length counts the data plus the four width and height bytes and is written as
        // three big-endian bytes. For the 17-byte RLE in the tests, total = 21.
        int total = rle.length + 4;
        int[] head = {0, 1, 0, 0x80, total >> 16, total >> 8 & 0xFF, total & 0xFF, width >> 8, width & 0xFF, height >> 8, height & 0xFF};
        System.arraycopy(head, 0, body, 0, 11);
        System.arraycopy(rle, 0, body, 11, count);
        return segment(0x15, body);
    }

    /** A later fragment: the object data from index from on. */
    public DisplaySet moreObject(int[] rle, int from) {
        // A later fragment has a four-byte header, all zero except 0x40 in the place where the
        // first fragment puts 0x80, followed by the rest of the data.
        int[] body = new int[4 + rle.length - from];
        body[3] = 0x40;
        System.arraycopy(rle, from, body, 4, rle.length - from);
        return segment(0x15, body);
    }

    public DisplaySet window(int videoWidth, int videoHeight, int x, int y) {
        // Only four 16-bit big-endian values are filled in, at offsets 0, 2, 15 and 17; all other
        // body bytes stay zero.
        int[] body = new int[19];
        int[] values = {videoWidth, videoHeight, x, y};
        int[] at = {0, 2, 15, 17};
        for (int i = 0; i < 4; i++) {
            body[at[i]] = values[i] >> 8;
            body[at[i] + 1] = values[i] & 0xFF;
        }
        return segment(0x16, body);
    }

    public byte[] end() {
        // With an empty body this segment is just three bytes: the type and a zero length.
        segment(0x80);
        return out.toByteArray();
    }

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // A single deflate call writes into a buffer 64 bytes larger than the input, and copyOf
        // trims it to the bytes written.
        byte[] buffer = new byte[data.length + 64];
        int size = deflater.deflate(buffer);
        deflater.end();
        return java.util.Arrays.copyOf(buffer, size);
    }
}
