/*
 * Builds the synthetic inputs that the depth tests and examples feed to the AR types. These are
 * one downward-looking camera, planes with a chosen tracking state and extent, a depth frame
 * computed through the same pinhole model as the camera, and a flat-coloured YUV picture.
 */
package ar.garderio;

import android.graphics.ImageFormat;

import com.google.ar.core.ArImage;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's part for tests and examples: a camera 0.5 m above a floor at y = 0, looking
 * straight down, and boxes standing on the floor.
 */
public final class Scene {
    private static final float CAMERA_HEIGHT = 0.5f;

    private Scene() {}

    /**
     * The focal length 250 and principal point 320, 240 belong to a 640 x 480 image, and depth()
     * rescales them to its own size.
     */
    public static Camera camera() {
        // A quarter turn about X points the camera's -Z at the floor.
        return new Camera(new Pose(new float[]{0, CAMERA_HEIGHT, 0}, new float[]{-0.70710677f, 0, 0, 0.70710677f}),
                new CameraIntrinsics(new float[]{250, 250}, new float[]{320, 240}, new int[]{640, 480}));
    }

    public static Plane plane(TrackingState state, Plane.Type type, Plane subsumedBy, float extentX, float extentZ) {
        return new Plane(state, type, subsumedBy, extentX, extentZ, new Pose(new float[3], new float[]{0, 0, 0, 1}));
    }

    public static Plane floor() {
        return plane(TrackingState.TRACKING, Plane.Type.HORIZONTAL_UPWARD_FACING, null, 2, 2);
    }

    /** A 16-bit depth frame in millimetres; each box is {centre x, centre z, size x, size z, height} in metres. */
    public static ArImage depth(int w, int h, float[]... boxes) {
        ByteBuffer samples = ByteBuffer.allocate(w * h * 2).order(ByteOrder.nativeOrder());
        // fx and fy scale the camera's focal length of 250 to this frame; at 320 x 240 both are
        // 125.
        float fx = 250f * w / 640, fy = 250f * h / 480;
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                float depth = CAMERA_HEIGHT;
                for (float[] b : boxes) {
                    float d = CAMERA_HEIGHT - b[4];
                    // Projects the pixel back onto the plane of the box top. At 320 x 240, a top
                    // at 0.43 m covers pixels where |px - 160| * 0.43 / 125 <= 0.13, which is 75
                    // columns.
                    float x = (px - w / 2f) * d / fx, z = (py - h / 2f) * d / fy;
                    // A box counts only when it is nearer than the depth found so far, so where
                    // boxes overlap the tallest wins; everywhere else the floor gives 500 mm.
                    if (d < depth && Math.abs(x - b[0]) <= b[2] / 2 && Math.abs(z - b[1]) <= b[3] / 2) depth = d;
                }
                samples.putShort((short) Math.round(depth * 1000));
            }
        }
        // The buffer is rewound so readers start at the first sample; each row is w * 2 bytes, at
        // 2 bytes per sample.
        samples.rewind();
        return new ArImage(ImageFormat.DEPTH16, w, h, new ArImage.Samples(samples, w * 2, 2));
    }

    /** A YUV_420_888 camera picture of one colour. */
    public static ArImage picture(int w, int h, int y, int u, int v) {
        // The U and V planes are a quarter of the size with half the row stride, which matches the
        // half-row, half-column lookup in ArcoreDepthView.requestCapture.
        return new ArImage(ImageFormat.YUV_420_888, w, h, fill(w * h, y, w), fill(w * h / 4, u, w / 2), fill(w * h / 4, v, w / 2));
    }

    private static ArImage.Samples fill(int size, int value, int rowStride) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (int i = 0; i < size; i++) buffer.put((byte) value);
        buffer.rewind();
        return new ArImage.Samples(buffer, rowStride, 1);
    }
}
