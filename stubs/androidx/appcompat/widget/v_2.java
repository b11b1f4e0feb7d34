// Stand-in for a widget library's CheckBox base class, known only by this obfuscated name; no
// registry serves it. Hands on to the Android framework's CheckBox.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class v_2 extends CheckBox {
    public v_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
