/*
 * Static helpers for Android resources and bit flags. They read a typed-array resource into a
 * plain array of resource ids and test whether flag bits are set, including the bottom and right
 * Gravity bits.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;

public final class ResourceUtils {
    public static final int[] getResourceIds(Resources resources, int id) {
        TypedArray typedArray = resources.obtainTypedArray(id);
        int count = typedArray.length();
        int[] ids = new int[count];
        int length = typedArray.length();
        for (int index = 0; index < length; index++) {
            // An entry that is not a resource reference is stored as 0, the fallback given here.
            ids[index] = typedArray.getResourceId(index, 0);
        }
        return ids;
    }

    public static final boolean hasFlag(int value, int flag) {
        // Every bit of flag must be present in value. With flag 0 the test is always true, since
        // anything AND 0 equals 0.
        return (value & flag) == flag;
    }

    // 80 is Gravity.BOTTOM, 5 is Gravity.RIGHT
    @SuppressLint("RtlHardcoded")
    public static final boolean isGravityVertical(int gravity) {
        // Example: BOTTOM|RIGHT, which is 85, passes on both checks, and gravity 80 alone passes
        // on the first.
        if (hasFlag(gravity, 80) || hasFlag(gravity, 5)) {
            return true;
        }
        return false;
    }
}
