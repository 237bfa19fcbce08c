/*
 * Three constant single-element int arrays of attribute ids; the first two hold the same value.
 */
package app.ui.lifecycle;

// Attribute resource ids.
public final class ViewAttrs {
    public static final int[] firstAttrIds = {16842755};

    public static final int[] secondAttrIds = {16842755};

    public static final int[] thirdAttrIds = {2130968955};
}
