/*
 * Turns one ARCore depth frame into foot length, width and height. findLargestFloorPlane picks the
 * floor plane that measureFoot needs. measureFoot back-projects sampled depth pixels into world
 * space and keeps those within a height band above that plane. It then trims them to a horizontal
 * cluster around their centroid, aligns them with their principal axis and reads the sizes off
 * percentiles. Results come back as a map, optionally with a base64 PNG from renderDebugPng
 * showing which samples were kept, and failures surface as MeasurementException with a code.
 */
package ar.garderio;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.util.Base64;

import com.google.ar.core.Camera;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Plane;
import com.google.ar.core.TrackingState;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ranges.RangeUtil;

/**
 * Pipeline de medición de pie via ARCore Depth API.
 */
public final class GardeRio {

    /**
     * Single shared instance; the class holds no mutable fields, and measureFoot works only on
     * locals.
     */
    public static final GardeRio INSTANCE = new GardeRio();
    private GardeRio() {}

    private static final int BLANK_COLOR   = 0xFF000000;
    private static final int INLIER_COLOR  = 0xFF00E676;
    private static final int OUTLIER_COLOR = 0xFFFFB300;

    /** Paleta de profundidad: rojo a ~200 mm, azul a ~1500 mm. */
    private static int depthToColor(int mm) {
        // t maps 200 mm to 0 and 1500 mm to 1, clamped outside that range; e.g. 850 mm gives t =
        // 0.5, so blue and red are both 127.
        float t   = RangeUtil.clampFloat((mm - 200) / 1300f, 0f, 1f);
        int blue  = (int) (255f * t);
        int red   = (int) ((1f - t) * 255f);
        // Red goes in bits 16–23 and blue in the low byte, while the constant adds full alpha with
        // a fixed green of 0x40.
        return blue | (red << 16 | 0xFF004000);
    }

    /**
     * Nearest-rank lookup with no interpolation: the index is (n - 1) * p truncated, so 1000
     * values at p = 0.985 give index 984. Expects input already sorted ascending and returns 0 for
     * an empty array.
     */
    private static float percentile(float[] sorted, float p) {
        if (sorted.length == 0) return 0f;
        int idx = RangeUtil.clampInt((int) ((sorted.length - 1) * p), 0, sorted.length - 1);
        return sorted[idx];
    }

    /** Renderiza la vista de depth con los puntos de la nube coloreados por inlier/outlier. */
    private String renderDebugPng(ShortBuffer depthReader, int depthStride,
                                   int w, int h, int maxDepthMm,
                                   int[] pixelIndex, boolean[] inliers, int total, int step) {
        // Pixels here are packed w per row, unlike the depth buffer, which uses depthStride per
        // row.
        int[] pixels = new int[w * h];
        for (int py = 0; py < h; py++) {
            int rowBase = py * depthStride;
            int offset  = py * w;
            for (int px = 0; px < w; px++) {
                // Depth samples are unsigned 16-bit millimetres, and masking with 0xFFFF stops
                // values above 32767 turning negative. Depths outside 150 mm to maxDepthMm draw
                // black, matching the validity test in measureFoot.
                int d = depthReader.get(rowBase + px) & 0xFFFF;
                pixels[offset + px] = (d >= 150 && d <= maxDepthMm) ? depthToColor(d) : BLANK_COLOR;
            }
        }
        // Each candidate point is painted as a step-by-step square from its sampled pixel, so the
        // sparse grid stays visible when step is 2; cells past the right or bottom edge are
        // clipped.
        for (int i = 0; i < total; i++) {
            int col = inliers[i] ? INLIER_COLOR : OUTLIER_COLOR;
            // pixelIndex holds py * w + px, so modulo and division by w recover the column and
            // row.
            int idx = pixelIndex[i];
            int px0 = idx % w;
            int py0 = idx / w;
            for (int dy = 0; dy < step; dy++) {
                for (int dx = 0; dx < step; dx++) {
                    int nx = px0 + dx;
                    int ny = py0 + dy;
                    if (nx < w && ny < h) pixels[ny * w + nx] = col;
                }
            }
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Rotar 90°
        Matrix m = new Matrix();
        m.postRotate(90f);
        // The rotated bitmap comes out h wide and w tall.
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, w, h, m, false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // Both bitmaps are recycled once the PNG bytes are in bos, since their pixels are no
        // longer needed.
        bmp.recycle();
        rotated.recycle();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Rounds to one decimal, e.g. 253.46 becomes 253.5.
     */
    private double roundToTenth(double v) {
        return Math.round(v * 10.0) / 10.0;
    }

    /**
     * Returns null when no plane qualifies. Only tracked, upward-facing planes not merged into
     * another plane count. Among them the largest extentX * extentZ wins, and the strict
     * comparison keeps the earlier plane on a tie.
     */
    public Plane findLargestFloorPlane(Collection<Plane> planes) {
        List<Plane> horizontal = new ArrayList<>();
        for (Plane p : planes) {
            if (p.getTrackingState() == TrackingState.TRACKING
                    && p.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING
                    && p.getSubsumedBy() == null) {
                horizontal.add(p);
            }
        }
        Iterator<Plane> it = horizontal.iterator();
        if (!it.hasNext()) return null;
        Plane best      = it.next();
        float bestArea  = best.getExtentX() * best.getExtentZ();
        while (it.hasNext()) {
            Plane p    = it.next();
            float area = p.getExtentX() * p.getExtentZ();
            if (Float.compare(bestArea, area) < 0) { best = p; bestArea = area; }
        }
        return best;
    }

    /**
     * floorPlane must be non-null, and depthImage must hold 16-bit depth in its first plane.
     * Lengths in the returned map are millimetres rounded to 0.1. Throws E_NO_FLOOR or
     * E_TOO_FEW_POINTS when the input cannot yield a measurement.
     */
    public Map measureFoot(Image depthImage, Camera camera, Plane floorPlane,
                            int minHeightAboveFloorMm, int maxHeightAboveFloorMm,
                            int maxDepthMm, boolean includeDebugImage)
            throws MeasurementException {

        if (floorPlane == null) {
            throw new MeasurementException("E_NO_FLOOR",
                    "No floor plane detected yet. Sweep the phone slowly over the floor next to the foot.");
        }

        int w           = depthImage.getWidth();
        int h           = depthImage.getHeight();
        Image.Plane dp  = depthImage.getPlanes()[0];
        // Row stride is in bytes; halving it gives the row length in 16-bit samples used to index
        // dr.
        int stride      = dp.getRowStride() / 2;
        ShortBuffer dr  = dp.getBuffer().order(ByteOrder.nativeOrder()).asShortBuffer();

        CameraIntrinsics intr = camera.getTextureIntrinsics();
        int[]   dims    = intr.getImageDimensions();
        // Intrinsics are given for the texture size in dims, so they are scaled to the depth
        // image; e.g. fx of 500 at a 1920-pixel texture width becomes 500 * 160 / 1920 ≈ 41.7 for
        // a 160-pixel depth width.
        float   fx      = intr.getFocalLength()[0] * w / dims[0];
        float   fy      = intr.getFocalLength()[1] * h / dims[1];
        float   cx      = intr.getPrincipalPoint()[0] * w / dims[0];
        float   cy      = intr.getPrincipalPoint()[1] * h / dims[1];

        float[] m = new float[16];
        // toMatrix writes a column-major 4x4 camera-to-world matrix, so m[12..14] is the
        // translation used below.
        camera.getPose().toMatrix(m, 0);

        // Every point's height is measured against this single Y value taken at the plane's
        // centre.
        float planeY = floorPlane.getCenterPose().ty();
        float heightMinM = minHeightAboveFloorMm / 1000f;
        float heightMaxM = maxHeightAboveFloorMm / 1000f;

        // Frames over 250,000 pixels are sampled at every second pixel in each direction; e.g.
        // 640x480 = 307,200 gives step 2.
        int step      = (w * h > 250_000) ? 2 : 1;
        // This product bounds the number of grid samples, so the output arrays cannot overflow
        // even when a dimension is odd.
        int maxCount  = (w / step + 1) * (h / step + 1);
        float[] outWX = new float[maxCount];
        float[] outWZ = new float[maxCount];
        float[] outWH = new float[maxCount];
        float[] outWD = new float[maxCount];
        int[]   outPx = new int[maxCount];
        int outCount  = 0;
        int sampled   = 0;
        int valid     = 0;

        for (int py = 0; py < h; py += step) {
            int off = py * stride;
            for (int px = 0; px < w; px += step) {
                sampled++;
                int d = dr.get(off + px) & 0xFFFF;
                if (d < 150 || d > maxDepthMm) continue;
                valid++;
                float depth    = d / 1000f;
                // Pinhole back-projection into the camera frame: image y grows downward so it is
                // flipped, and the camera looks along negative Z.
                float camX     = (px - cx) * depth / fx;
                float camY     = (cy - py) * depth / fy;
                float camZ     = -depth;
                // Column-major matrix times (camX, camY, camZ, 1).
                float worldX   = m[0] * camX + m[4] * camY + m[8]  * camZ + m[12];
                float worldY   = m[1] * camX + m[5] * camY + m[9]  * camZ + m[13];
                float worldZ   = m[2] * camX + m[6] * camY + m[10] * camZ + m[14];
                float hAbove   = worldY - planeY;
                // Keeps only points whose height above the floor lies in the inclusive band,
                // dropping points on or near the floor and points above the band.
                if (!(heightMinM <= hAbove && hAbove <= heightMaxM)) continue;

                outWX[outCount] = worldX;
                outWZ[outCount] = worldZ;
                outWH[outCount] = hAbove;
                outWD[outCount] = depth;
                // Stored as a w-based index for renderDebugPng, not the stride-based index used to
                // read depth.
                outPx[outCount] = py * w + px;
                outCount++;
            }
        }

        // Integer percentage, truncated; e.g. 7,000 valid of 76,800 sampled gives 9.
        int validPct = (sampled > 0) ? (valid * 100 / sampled) : 0;
        if (outCount < 250) {
            throw new MeasurementException("E_TOO_FEW_POINTS", "Only " + outCount
                    + " points found above the floor (need 250). Hold the phone 40\u201370 cm from"
                    + " the foot and make sure the floor is visible around it.");
        }

        // Two-pass trimming: each pass recomputes the centroid of the points still kept and drops
        // those farther than 0.35 m horizontally from it. A flag is cleared at most once, so
        // inCount stays equal to the number of true flags.
        boolean[] in = new boolean[outCount];
        for (int i = 0; i < outCount; i++) in[i] = true;
        int       inCount  = outCount;
        float radius2 = 0.35f * 0.35f;

        for (int iter = 0; iter < 2; iter++) {
            int     cnt = 0;
            double  sx  = 0, sz = 0;
            for (int i = 0; i < outCount; i++) {
                if (in[i]) { sx += outWX[i]; sz += outWZ[i]; cnt++; }
            }
            // Guards the division below when no point is left.
            if (cnt == 0) break;
            float cx2 = (float)(sx / cnt), cz2 = (float)(sz / cnt);
            for (int i = 0; i < outCount; i++) {
                if (!in[i]) continue;
                float dx = outWX[i] - cx2, dz = outWZ[i] - cz2;
                if (dx * dx + dz * dz > radius2) { in[i] = false; inCount--; }
            }
        }

        if (inCount < 250) {
            throw new MeasurementException("E_TOO_FEW_POINTS", "Only "
                    + inCount + " clustered foot points (need 250). Move closer"
                    + " and keep the foot centered.");
        }

        // PCA en plano XZ
        double sx = 0, sz = 0;
        for (int i = 0; i < outCount; i++) {
            if (in[i]) { sx += outWX[i]; sz += outWZ[i]; }
        }
        float mx = (float)(sx / inCount);
        float mz = (float)(sz / inCount);
        double sxx = 0, sxz = 0, szz = 0;
        for (int i = 0; i < outCount; i++) {
            if (!in[i]) continue;
            float xm = outWX[i] - mx, zm = outWZ[i] - mz;
            sxx += (double) xm * xm; szz += (double) zm * zm; sxz += (double) zm * xm;
        }
        // Angle of the major axis of the 2x2 XZ covariance, half of atan2(2 sxz, sxx - szz). The
        // along and across values below are coordinates rotated by this angle about the mean.
        double pca       = Math.atan2(2.0 * sxz, sxx - szz) * 0.5;
        float  cosAngle  = (float) Math.cos(pca);
        float  sinAngle  = (float) Math.sin(pca);

        float[] along  = new float[inCount];
        float[] across = new float[inCount];
        float[] outH   = new float[inCount];
        float[] outCD  = new float[inCount];
        int     j = 0;
        for (int i = 0; i < outCount; i++) {
            if (!in[i]) continue;
            float xm = outWX[i] - mx, zm = outWZ[i] - mz;
            along[j]  =  xm * cosAngle + zm * sinAngle;
            across[j] = -xm * sinAngle + zm * cosAngle;
            outH[j]   =  outWH[i];
            outCD[j]  =  outWD[i];
            j++;
        }

        // Each array is sorted on its own, which breaks the pairing between a point's values; only
        // their separate percentiles are used afterwards.
        Arrays.sort(along);
        Arrays.sort(across);
        Arrays.sort(outH);
        Arrays.sort(outCD);

        // Percentiles 1.5–98.5
        float footLength = percentile(along, 0.985f) - percentile(along, 0.015f);
        // Using the 1.5th to 98.5th percentile span instead of min to max ignores the few most
        // extreme points on each side. The two spans are swapped if needed so length is always the
        // larger.
        float footWidth  = percentile(across, 0.985f) - percentile(across, 0.015f);
        if (footWidth > footLength) {
            float tmp = footLength; footLength = footWidth; footWidth = tmp;
        }
        // Height is the 98th percentile of height above the floor, and camera distance is the
        // median depth of the kept points.
        float footHeight         = percentile(outH, 0.98f);
        float cameraDistanceMeters = percentile(outCD, 0.50f);

        String debugPng = null;
        if (includeDebugImage) {
            // Passes the full candidate list with its inlier flags, so rejected points show in the
            // outlier colour.
            debugPng = renderDebugPng(dr, stride, w, h, maxDepthMm, outPx, in, outCount, step);
        }

        // Insertion order fixes the key order; debugPngBase64 is null unless includeDebugImage was
        // set.
        Map result = new LinkedHashMap();
        result.put("lengthMm",       roundToTenth(footLength * 1000.0));
        result.put("widthMm",        roundToTenth(footWidth  * 1000.0));
        result.put("heightMm",       roundToTenth(footHeight * 1000.0));
        result.put("pointCount",     inCount);
        result.put("candidatePoints", outCount);
        result.put("totalSampled",   sampled);
        result.put("validDepthPct",  validPct);
        result.put("cameraDistanceMm", roundToTenth(cameraDistanceMeters * 1000.0));
        // Rounded at tenths of a millimetre, then converted back to metres, e.g. -1.23456 m
        // becomes -1.2346.
        result.put("floorYMeters",   roundToTenth(planeY * 1000.0) / 1000.0);
        // The angle lies within ±90 degrees because it is half of an atan2 result.
        result.put("footAxisDeg",    roundToTenth(Math.toDegrees(pca)));
        result.put("depthWidth",     w);
        result.put("depthHeight",    h);
        result.put("sampleStep",     step);
        result.put("timestampMs",    System.currentTimeMillis());
        result.put("debugPngBase64", debugPng);
        return result;
    }
}
