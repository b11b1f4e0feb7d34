/*
 * Resolves a theme overlay from the single materialThemeOverlay attribute and wraps the context in
 * it.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import material.R;

public final class ThemeOverlay {
    private static final int[] OVERLAY = {R.attr.materialThemeOverlay};

    private ThemeOverlay() {}

    /**
     * Wraps the context in the theme overlay that materialThemeOverlay names, from the attributes
     * or the default style; the context itself when none is named.
     */
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The XML attributes are searched first, then the default style attribute, then the
        // default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, OVERLAY, defStyleAttr, defStyleRes);
        // Index 0 is the only entry of OVERLAY, and a result of 0 means no overlay was named.
        int overlay = a.getResourceId(0, 0);
        a.recycle();
        return overlay == 0 ? context : new ContextThemeWrapper(context, overlay);
    }
}
