/*
 * Helpers that append a number and a closing character, then return the builder's whole text.
 */
package app.strings;

/** The last step of a toString(): appends a value and a closing character, returns the text. */
public final class StringBuilderUtils {
    public static String appendAndGet(StringBuilder sb, int value, char c) {
        sb.append(value);
        sb.append(c);
        // The whole builder is returned, not only the appended part. For example, "Size(w=" with 5
        // and ')' gives "Size(w=5)".
        return sb.toString();
    }

    /**
     * This overload is the same as the int one, for long values.
     */
    public static String appendAndGet(StringBuilder sb, long value, char c) {
        sb.append(value);
        sb.append(c);
        return sb.toString();
    }
}
