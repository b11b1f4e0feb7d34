/*
 * Builds one PGS display set with a two-entry palette, a 4 x 2 object and a window, and decodes it
 * twice: once as it is and once deflated. For each decode it prints the first cue at time 0. The
 * same decoder instance handles both samples, so the two printouts can be compared line for line.
 */
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import subtitle.pgs.DisplaySet;
import subtitle.pgs.PgsDecoder;
import text.Cue;

@RunWith(RobolectricTestRunner.class)
public class PgsExample {
    @Test
    public void run() {
        // A 4 x 2 object: white, then a run of three red; then a run of four white.
        int[] rle = {1, 0, 0x83, 2, 0, 0, 0, 0x84, 1, 0, 0};
        byte[] sample = new DisplaySet()
                .palette(new int[]{1, 235, 128, 128, 255}, new int[]{2, 81, 240, 90, 255})
                .object(4, 2, rle, rle.length)
                .window(1920, 1080, 480, 900)
                .end();
        PgsDecoder decoder = new PgsDecoder();
        print("raw", decoder.decode(sample).getCues(0).get(0));
        print("zlib", decoder.decode(DisplaySet.deflate(sample)).getCues(0).get(0));
    }

    private static void print(String kind, Cue cue) {
        // The four pixels sample each run: the first pixel, two pixels of the three-pixel run, and
        // the start of the second row.
        Bitmap b = cue.bitmap;
        System.out.printf("%s: position %.3f, line %.3f, size %.5f, bitmap height %.5f, %d x %d pixels%n",
                kind, cue.position, cue.line, cue.size, cue.bitmapHeight, b.getWidth(), b.getHeight());
        System.out.printf("  pixels (0,0) %08X, (1,0) %08X, (3,0) %08X, (0,1) %08X%n",
                b.getPixel(0, 0), b.getPixel(1, 0), b.getPixel(3, 0), b.getPixel(0, 1));
    }
}
