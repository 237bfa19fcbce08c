/*
 * Two constant int arrays of attribute ids; the array contents can still be changed even though
 * the fields are final.
 */
package app.ui.attrs;

// Attribute resource ids.
public final class ThemeAttrs {
    public static final int[] firstAttrIds = {2130969227, 2130969692};

    public static final int[] secondAttrIds = {16842931, 2130969240, 2130969241, 2130969242, 2130969291, 2130969304, 2130969305};
}
