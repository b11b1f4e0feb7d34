/*
 * Gathers attribute ids as constants, three from this package's resources and one from the
 * platform, so callers reach both through one class.
 */
package material;

/** Theme attributes the checkbox control reads. */
public final class MaterialAttrs {
    public static final int checkboxStyle = R.attr.checkboxStyle;
    public static final int colorControlActivated = android.R.attr.colorControlActivated;
    public static final int colorOnSurface = R.attr.colorOnSurface;
    public static final int colorSurface = R.attr.colorSurface;

    private MaterialAttrs() {}
}
