package color;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public final class ThemeColors {
    private ThemeColors() {}

    /** The color the view's theme sets for {@code attr}; fails when the theme sets none. */
    public static int resolve(View view, int attr) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(view.getClass().getSimpleName()
                    + " needs a theme that sets attribute 0x" + Integer.toHexString(attr));
        }
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }

    /** The overlay color at {@code alpha} of its own alpha, composited over the background. */
    public static int layer(int background, int overlay, float alpha) {
        float top = Color.alpha(overlay) / 255f * alpha;
        float bottom = Color.alpha(background) / 255f * (1f - top);
        float out = top + bottom;
        if (out == 0f) return Color.TRANSPARENT;
        return Color.argb(Math.round(out * 255f),
                Math.round((Color.red(overlay) * top + Color.red(background) * bottom) / out),
                Math.round((Color.green(overlay) * top + Color.green(background) * bottom) / out),
                Math.round((Color.blue(overlay) * top + Color.blue(background) * bottom) / out));
    }
}
