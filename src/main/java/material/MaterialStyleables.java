/*
 * The two index constants are positions inside the checkBox array, used to read the TypedArray
 * obtained with that array.
 */
package material;

/** The checkbox control's styleable and its indices. */
public final class MaterialStyleables {
    public static final int[] checkBox = R.styleable.MaterialCheckBox;
    public static final int checkBoxButtonTint = R.styleable.MaterialCheckBox_android_buttonTint;
    public static final int checkBoxUseMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;

    private MaterialStyleables() {}
}
