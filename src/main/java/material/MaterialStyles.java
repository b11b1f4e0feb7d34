/*
 * A style resource id constant, usable as a default style resource.
 */
package material;

/** Default styles of the controls. */
public final class MaterialStyles {
    public static final int checkBox = R.style.Widget_MaterialCheckBox;

    private MaterialStyles() {}
}
