/*
 * Static wrappers over MaterialColors, so callers resolve theme colors and blend overlays through
 * one class; the private constructor means it is never instantiated.
 */
package color;

import android.view.View;

import com.google.android.material.color.MaterialColors;

public final class ThemeColors {
    private ThemeColors() {}

    /** The color the view's theme sets for {@code attr}; fails when the theme sets none. */
    public static int resolve(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /** The overlay color at {@code alpha} of its own alpha, composited over the background. */
    public static int layer(int background, int overlay, float alpha) {
        return MaterialColors.layer(background, overlay, alpha);
    }
}
