// Stand-in for a widget library's styled attribute helper, known only by this obfuscated name; no
// registry serves it. Hands on to the Android framework's Context.obtainStyledAttributes.
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class m_2 {
    private m_2() {}

    public static TypedArray i(Context context, AttributeSet attrs, int[] styleable,
                               int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
