// Stand-in for a widget library's compound button helper, known only by this obfuscated name; no
// registry serves it. Hands on to the Android framework's CompoundButton.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class c_2 {
    private c_2() {}

    /** The button's tint list. */
    public static ColorStateList b(CompoundButton button) {
        return button.getButtonTintList();
    }

    /** Sets the button's tint list. */
    public static void d(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
