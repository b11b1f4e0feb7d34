/*
 * A checkbox that can tint its button with colours derived from the theme. The constructor reads
 * an explicit button tint and the theme-colours flag from styled attributes. On attach, the flag
 * applies the theme tint unless a tint is already set, and setUseMaterialThemeColors switches it
 * on or off later. The theme tint list is built once from three theme colours and cached in
 * tintList.
 */
package material.checkbox;

import material.MaterialAttrs;
import material.MaterialStyleables;
import material.MaterialStyles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import color.ThemeColors;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;

import resources.StyledResources;

import theme.ThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * Order matters and runs parallel to tintArray: a ColorStateList uses the first state set that
     * matches the view's state, and a negative id means that state must be absent.
     */
    private static final int[][] ENABLED_CHECKED_STATES =
            new int[][]{
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    private static final int DEF_STYLE_RES = MaterialStyles.checkBox;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // Uses checkboxStyle as the default style attribute.
        this(context, attrs, MaterialAttrs.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with a theme overlay before it reaches the superclass.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);

        // Re-reads the context so the attributes below resolve against the wrapped one rather than
        // the caller's.
        context = getContext();

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        MaterialStyleables.checkBox,
                        defStyleAttr,
                        DEF_STYLE_RES);

        // An explicit button tint from the layout is applied here, so the attach step sees a
        // non-null tint and leaves it alone.
        if (attributes.hasValue(MaterialStyleables.checkBoxButtonTint)) {
            CompoundButtonCompat.setButtonTintList(this, StyledResources.getColorStateList(context, attributes, MaterialStyleables.checkBoxButtonTint));
        }

        // Only stored here; the tint itself is applied in onAttachedToWindow.
        useMaterialThemeColors = attributes.getBoolean(MaterialStyleables.checkBoxUseMaterialThemeColors, false);

        // The TypedArray must not be read after this.
        attributes.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Theme colors are applied on attach only when the button has no tint list yet.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            // Installs the cached list, building it on first use.
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning theme colors off hands null to setButtonTintList instead of the theme list.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built only on the first call and reused afterwards, so later theme changes on this view
        // do not alter it.
        if (tintList == null) {
            int colorControlActivated =
                    ThemeColors.resolve(this, MaterialAttrs.colorControlActivated);
            int colorOnSurface = ThemeColors.resolve(this, MaterialAttrs.colorOnSurface);
            int colorSurface = ThemeColors.resolve(this, MaterialAttrs.colorSurface);
            int[] tintArray = new int[ENABLED_CHECKED_STATES.length];
            // Each entry combines colorSurface with a foreground colour at an alpha via
            // ThemeColors.layer. Enabled and checked uses the activated colour at full alpha,
            // enabled and unchecked uses colorOnSurface at medium alpha, and both disabled states
            // use the disabled alpha.
            tintArray[0] =
                    ThemeColors.layer(
                            colorSurface, colorControlActivated, MaterialColors.ALPHA_FULL);
            tintArray[1] = ThemeColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_MEDIUM);
            tintArray[2] = ThemeColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            tintArray[3] = ThemeColors.layer(colorSurface, colorOnSurface, MaterialColors.ALPHA_DISABLED);
            this.tintList = new ColorStateList(ENABLED_CHECKED_STATES, tintArray);
        }

        return tintList;
    }
}
