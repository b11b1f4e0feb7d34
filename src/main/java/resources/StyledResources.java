/*
 * A static pass-through to MaterialResources for reading a color state list from a
 * styled-attribute array. This method never recycles the TypedArray; that is left to the caller.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

public final class StyledResources {
    private StyledResources() {}

    /** The color state list at {@code index}, given as a color resource or as a plain color. */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }
}
