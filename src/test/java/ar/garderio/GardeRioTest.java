/*
 * Tests GardeRio's floor-plane choice and foot measurement against the synthetic camera 0.5 m
 * above a floor from Scene. The checks cover sizes within tolerances, sampling statistics, the
 * debug image and the failure codes.
 */
package ar.garderio;

import static com.google.ar.core.Plane.Type.HORIZONTAL_UPWARD_FACING;
import static com.google.ar.core.Plane.Type.VERTICAL;
import static com.google.ar.core.TrackingState.PAUSED;
import static com.google.ar.core.TrackingState.TRACKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Base64;

import com.google.ar.core.Plane;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GardeRioTest {
    /** 260 x 100 mm, 70 mm high, under the camera. */
    private static final float[] BOX = {0, 0, 0.26f, 0.10f, 0.07f};

    /**
     * The maximum depth is fixed at 1500 mm, the same default the view uses.
     */
    private static Map measure(Image depth, Plane floor, int minMm, int maxMm, boolean debug) throws MeasurementException {
        return GardeRio.INSTANCE.measureFoot(depth, Scene.camera(), floor, minMm, maxMm, 1500, debug);
    }

    @Test
    public void largestFloorPlaneIsTrackedUpwardAndUnsubsumedAndTheFirstOfATie() {
        Plane first = Scene.plane(TRACKING, HORIZONTAL_UPWARD_FACING, null, 1, 2);
        // The paused, vertical and subsumed planes are skipped even though they are 9 x 9. Of the
        // rest, 1 x 2 beats 1 x 1 and ties with the later 2 x 1, so the earlier plane wins.
        List<Plane> planes = List.of(
                Scene.plane(PAUSED, HORIZONTAL_UPWARD_FACING, null, 9, 9),
                Scene.plane(TRACKING, VERTICAL, null, 9, 9),
                Scene.plane(TRACKING, HORIZONTAL_UPWARD_FACING, first, 9, 9),
                Scene.plane(TRACKING, HORIZONTAL_UPWARD_FACING, null, 1, 1),
                first,
                Scene.plane(TRACKING, HORIZONTAL_UPWARD_FACING, null, 2, 1));
        assertSame(first, GardeRio.INSTANCE.findLargestFloorPlane(planes));
        // The first three planes are all excluded, so there is no floor.
        assertNull(GardeRio.INSTANCE.findLargestFloorPlane(planes.subList(0, 3)));
    }

    @Test
    public void measuresABoxStandingOnTheFloor() throws Exception {
        Map r = measure(Scene.depth(320, 240, BOX), Scene.floor(), 10, 150, false);
        assertEquals(260, (double) r.get("lengthMm"), 15);
        assertEquals(100, (double) r.get("widthMm"), 10);
        assertEquals(70, (double) r.get("heightMm"), 2);
        // The box top is 0.5 m - 0.07 m = 0.43 m from the camera, which gives 430 mm.
        assertEquals(430, (double) r.get("cameraDistanceMm"), 2);
        assertEquals(r.get("candidatePoints"), r.get("pointCount"));
        // At 320 pixels wide every pixel is sampled at step 1, 76,800 pixels in all, and every
        // sample has a depth.
        assertEquals(320 * 240, r.get("totalSampled"));
        assertEquals(100, r.get("validDepthPct"));
        assertEquals(1, r.get("sampleStep"));
        assertNull(r.get("debugPngBase64"));
    }

    @Test
    public void debugImageIsTheDepthViewTurnedAQuarter() throws Exception {
        Map r = measure(Scene.depth(640, 480, BOX), Scene.floor(), 10, 150, true);
        // A 640 x 480 frame is sampled every second pixel.
        assertEquals(2, r.get("sampleStep"));
        byte[] png = Base64.decode((String) r.get("debugPngBase64"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 480 x 640 PNG has the depth frame's sides swapped.
        assertEquals(480, image.getWidth());
        assertEquals(640, image.getHeight());
    }

    @Test
    public void clusteringDropsAFarAwayBlob() throws Exception {
        // A 60 x 60 mm blob, 30 mm tall, at x 0.5 m and z 0.35 m sits inside the height window. It
        // counts as a candidate but is dropped from the points kept.
        float[] blob = {0.5f, 0.35f, 0.06f, 0.06f, 0.03f};
        Map r = measure(Scene.depth(320, 240, BOX, blob), Scene.floor(), 10, 150, false);
        assertTrue((int) r.get("pointCount") < (int) r.get("candidatePoints"));
        assertEquals(260, (double) r.get("lengthMm"), 15);
    }

    @Test
    public void noFloorOrTooFewPointsInTheHeightWindowFail() {
        Image depth = Scene.depth(320, 240, BOX);
        assertEquals("E_NO_FLOOR", assertThrows(MeasurementException.class,
                () -> measure(depth, null, 10, 150, false)).getCode());
        // The box top stands 70 mm above the floor, which is above 60 and below 80, and the floor
        // itself is below 10, so neither window holds any point.
        for (int[] window : new int[][]{{80, 150}, {10, 60}}) {
            MeasurementException e = assertThrows(MeasurementException.class,
                    () -> measure(depth, Scene.floor(), window[0], window[1], false));
            assertEquals("E_TOO_FEW_POINTS", e.getCode());
            assertTrue(e.getMessage().contains("40\u201370 cm"));
        }
    }
}
