/*
 * Runs PgsDecoder on samples built with DisplaySet and reads the cues at time 0. The samples are
 * fed both raw and deflated. The tests check that window and object sizes scale into cue fractions
 * of the video frame, and that run-length data decodes correctly even when split across fragments.
 * They also check the YCrCb-to-ARGB palette conversion and that an incomplete object or a cut-off
 * stream yields no cue.
 */
package subtitle.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.Cue;

@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {
    /**
     * Cr and Cb of 128 add no colour, so Y alone sets the grey: 200 gives 0xC8C8C8 (C1) and 50
     * gives 0x323232 (C2).
     */
    private static final int[] GREY = {1, 200, 128, 128, 255};
    private static final int[] DARK = {2, 50, 128, 128, 255};
    private static final int C1 = 0xFFC8C8C8;
    private static final int C2 = 0xFF323232;
    /** Row 0: a pixel, a short run, a short coloured run, a long run, a pixel, a long coloured run, a line end. Row 1: a pixel. */
    private static final int[] RLE = {1, 0, 3, 0, 0x82, 2, 0, 0x41, 0, 1, 0, 0xC0, 37, 2, 0, 0, 1};

    private static List<Cue> decode(byte[] sample) {
        return new PgsDecoder().decode(sample).getCues(0);
    }

    private static DisplaySet palette() {
        return new DisplaySet().palette(GREY, DARK);
    }

    @Test
    public void decodesADisplaySetRawOrCompressedIntoOneBitmapCue() {
        byte[] sample = palette().object(300, 2, RLE, RLE.length).window(1920, 1080, 480, 540).end();
        for (byte[] data : new byte[][]{sample, DisplaySet.deflate(sample)}) {
            List<Cue> cues = decode(data);
            assertEquals(1, cues.size());
            Cue cue = cues.get(0);
            // Every value is divided by the video size: 480/1920 = 0.25, 540/1080 = 0.5, a width
            // of 300/1920 and a height of 2/1080.
            assertEquals(0.25f, cue.position, 1e-6);
            assertEquals(0.5f, cue.line, 1e-6);
            assertEquals(300f / 1920, cue.size, 1e-6);
            assertEquals(2f / 1080, cue.bitmapHeight, 1e-6);
            assertEquals(300, cue.bitmap.getWidth());
            assertEquals(C1, cue.bitmap.getPixel(0, 0));
        }
    }

    @Test
    public void runLengthFormsAcrossAFragmentedObject() {
        // The split at index 5 falls inside the escape 0, 0x82, 2, between its length byte and its
        // colour byte, so the decoder must join the fragments before decoding runs.
        Bitmap b = decode(palette().object(300, 2, RLE, 5).moreObject(RLE, 5).window(300, 2, 0, 0).end()).get(0).bitmap;
        // Tracing RLE gives these pixels: 1 paints x0, then "0,3" clears x1–3 and "0,0x82,2"
        // paints x4–5 in colour 2. Next, "0,0x41,0" clears 256 pixels from x6 to x261, 1 paints
        // x262, and "0,0xC0,37,2" paints x263–299 in colour 2, reaching 300. Colour 0 has no
        // palette entry and reads as transparent 0.
        int[][] expected = {{0, 0, C1}, {1, 0, 0}, {3, 0, 0}, {4, 0, C2}, {5, 0, C2}, {6, 0, 0}, {261, 0, 0},
                {262, 0, C1}, {263, 0, C2}, {299, 0, C2}, {0, 1, C1}, {1, 1, 0}};
        for (int[] e : expected) assertEquals("pixel " + e[0] + "," + e[1], e[2], b.getPixel(e[0], e[1]));
    }

    @Test
    public void paletteEntryConvertsYCrCbToArgb() {
        int[] red = {1, 81, 240, 90, 0x80};
        // The entry's alpha of 0x80 reappears as the top byte of the pixel, next to the converted
        // RGB.
        Bitmap b = decode(new DisplaySet().palette(red).object(1, 1, new int[]{1}, 1).window(10, 10, 0, 0).end()).get(0).bitmap;
        assertEquals(0x80EE0E0D, b.getPixel(0, 0));
    }

    @Test
    public void incompleteObjectOrTruncatedSegmentGivesNoCue() {
        // Without its later fragment the object never reaches its declared length, so nothing is
        // drawn.
        assertTrue(decode(palette().object(300, 2, RLE, 5).window(300, 2, 0, 0).end()).isEmpty());
        byte[] whole = palette().object(300, 2, RLE, RLE.length).window(300, 2, 0, 0).end();
        // Dropping four bytes removes the three-byte end segment and the last byte of the window
        // body, so the window's declared length overruns the data.
        assertTrue(decode(Arrays.copyOf(whole, whole.length - 4)).isEmpty());
    }
}
