/*
 * Prints the tint color state list a MaterialCheckBox ends up with in two cases: built from an
 * explicit android:buttonTint attribute, and built asking for theme colours. Both boxes are laid
 * out in an activity, and the main looper is idled before the lists are read. Theme colours are
 * then switched off on the second box and its tint list is printed again.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import material.R;
import material.checkbox.MaterialCheckBox;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxExample {
    /**
     * These are the states passed to getColorForState; a state left out of the array counts as
     * off, so passing only CHECKED reads the disabled, checked color.
     */
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int CHECKED = android.R.attr.state_checked;

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialCheckBox tinted = new MaterialCheckBox(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.buttonTint, "#FF00C853").build());
        MaterialCheckBox themed = new MaterialCheckBox(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.useMaterialThemeColors, "true").build());
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(tinted);
        layout.addView(themed);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        print("android:buttonTint", tinted);
        print("theme colours", themed);
        themed.setUseMaterialThemeColors(false);
        System.out.println("theme colours turned off: tint " + themed.getButtonTintList());
    }

    private static void print(String name, MaterialCheckBox box) {
        System.out.printf("%s: enabled+checked %08X, enabled %08X, disabled+checked %08X, disabled %08X%n", name,
                color(box, ENABLED, CHECKED), color(box, ENABLED), color(box, CHECKED), color(box));
    }

    private static int color(MaterialCheckBox box, int... state) {
        // The default 0 comes back only when no entry of the list matches the given state set.
        return box.getButtonTintList().getColorForState(state, 0);
    }
}
