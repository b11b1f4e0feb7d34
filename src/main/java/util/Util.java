/*
 * Decoder helpers: zlib inflation between two ParsableBuffers, and an int clamp that delegates to
 * RangeUtil.
 */
package util;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import ranges.RangeUtil;

public final class Util {
    private Util() {}

    /**
     * Inflates the input's unread bytes into output, whose limit becomes the inflated length.
     * False when they are not a whole zlib stream.
     */
    public static boolean inflate(ParsableBuffer input, ParsableBuffer output, Inflater inflater) {
        byte[] out = output.getData();
        // The output's array is reused when it holds at least twice the unread input; otherwise,
        // for example, 100 unread bytes get a fresh 216-byte array.
        if (out.length < input.bytesLeft() * 2) {
            out = new byte[input.bytesLeft() * 2 + 16];
        }
        inflater.setInput(input.getData(), input.getPosition(), input.bytesLeft());
        try {
            int size = 0;
            while (!inflater.finished()) {
                // A full array doubles in size, so 216 bytes grow to 432.
                if (size == out.length) {
                    out = Arrays.copyOf(out, out.length * 2);
                }
                int n = inflater.inflate(out, size, out.length - size);
                // Getting zero bytes while input or a dictionary is still needed means the stream
                // is truncated or needs a preset dictionary, and neither can finish here.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return false;
                }
                size += n;
            }
            output.reset(out, size);
            return true;
        } catch (DataFormatException e) {
            return false;
        } finally {
            // The inflater is reset on every path so the same Inflater can be handed in again; the
            // input's position is never advanced.
            inflater.reset();
        }
    }

    public static int clamp(int value, int min, int max) {
        return RangeUtil.clampInt(value, min, max);
    }
}
