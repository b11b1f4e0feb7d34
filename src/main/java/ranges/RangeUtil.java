/*
 * The min with max is taken first and then the max with min, so min wins whenever min exceeds max.
 */
package ranges;

public final class RangeUtil {
    private RangeUtil() {}

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
