/*
 * Uses Robolectric to check how MaterialCheckBox picks its button tint, along with the two helpers
 * it relies on. attrs builds an XML attribute set, attached puts a box into a live activity and
 * drains the main looper, and tint reads the list's colour for a state set. The tests show four
 * things: an explicit buttonTint beats theme colours, theme colours give a four-state list, and
 * turning them off leaves no tint list at all. They also show that ThemeColors.layer composites
 * one colour over another and that ThemeOverlay.wrap only wraps a context when an overlay style is
 * named.
 */
package material.checkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import color.ThemeColors;
import material.R;
import theme.ThemeOverlay;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
    /**
     * setup() takes the activity through create, start and resume, so attached() can give it a
     * content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AttributeSet attrs(String buttonTint, boolean themeColors) {
        Robolectric.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, String.valueOf(themeColors));
        // With a null tint the attribute is left out entirely, so the tint can then only come from
        // the theme-colour path.
        if (buttonTint != null) b.addAttribute(android.R.attr.buttonTint, buttonTint);
        return b.build();
    }

    private MaterialCheckBox attached(AttributeSet attrs) {
        MaterialCheckBox box = new MaterialCheckBox(activity, attrs);
        activity.setContentView(box);
        // Runs every task queued on the main looper, so work scheduled while the box attaches has
        // finished before the test reads its tint.
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    private static int tint(MaterialCheckBox box, int... state) {
        // getColorForState gives 0 when no entry matches; the list must not be null here or the
        // call throws.
        return box.getButtonTintList().getColorForState(state, 0);
    }

    @Test
    public void xmlTintOrThemeColorsOnAttachAndNoneWhenTurnedOff() {
        assertEquals(0xFF00C853, tint(new MaterialCheckBox(activity, attrs("#FF00C853", false))));

        MaterialCheckBox box = attached(attrs(null, true));
        int enabled = android.R.attr.state_enabled, checked = android.R.attr.state_checked;
        assertEquals(0xFF6200EE, tint(box, enabled, checked));
        assertEquals(0xFF757575, tint(box, enabled));
        assertEquals(0xFF9E9E9E, tint(box, checked));
        assertEquals(0xFF9E9E9E, tint(box));

        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
    }

    @Test
    public void xmlTintBeatsThemeColors() {
        ColorStateList tint = attached(attrs("#FF00C853", true)).getButtonTintList();
        assertEquals(0xFF00C853, tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
    }

    @Test
    public void layerCompositesTheOverlayAtItsAlpha() {
        // Each channel is 0xFF * (1 - 0.54) + 0x00 * 0.54 = 117.3, truncated to 117 = 0x75, and
        // the alpha stays 0xFF.
        assertEquals(0xFF757575, ThemeColors.layer(0xFFFFFFFF, 0xFF000000, 0.54f));
        // Over a fully transparent base the overlay keeps its own channels and takes its alpha:
        // 255 * 0.5 = 127.5 comes out as 0x80.
        assertEquals(0x80112233, ThemeColors.layer(0x00000000, 0xFF112233, 0.5f));
    }

    @Test
    public void overlayWrapsOnlyWhenOneIsNamed() {
        Context plain = new ContextThemeWrapper(activity.getApplication(), android.R.style.Theme_Material);
        // There is no overlay attribute and no default style, so wrap must hand back the very same
        // context object.
        assertSame(plain, ThemeOverlay.wrap(plain, attrs(null, false), 0, 0));

        AttributeSet named = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@material:style/Theme.MaterialCheckBox").build();
        TypedValue surface = new TypedValue();
        // The overlay style's theme resolves colorSurface to opaque white, which the plain
        // Material theme context did not supply.
        ThemeOverlay.wrap(plain, named, 0, 0).getTheme().resolveAttribute(R.attr.colorSurface, surface, true);
        assertEquals(0xFFFFFFFF, surface.data);
    }
}
