/*
 * A holder of static text helpers; the private constructor keeps it from being instantiated.
 */
package text.util;

/**
 * Text helpers of the attendee lists (app.audio.TaskOrderComparator, ValueComparator).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Orders two names alphabetically, ignoring case; a null name sorts first.
     */
    public static int compare(String first, String second) {
        if (first == null) return second == null ? 0 : -1;
        if (second == null) return 1;
        // Names that are both non-null compare without regard to case, so "anna" and "Anna" give
        // 0.
        return first.compareToIgnoreCase(second);
    }
}
