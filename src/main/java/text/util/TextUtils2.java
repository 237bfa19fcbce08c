/*
 * Static helpers for radix checking and blank-character testing.
 */
package text.util;

public final class TextUtils2 extends VideoOutManager {
    public static int validateRadix(int radix) {
        // Accepts 2 to 36 inclusive and returns the radix unchanged; 1 or 37 throws
        // IllegalArgumentException.
        if (!(2 <= radix && radix < 37)) {
            throw new IllegalArgumentException(
                new StringBuilder("radix ").append(radix).append(" was not in valid range ").append(new ranges.IntRange(2, 36)).toString()
            );
        }
        return radix;
    }

    public static boolean isWhitespaceOrSpace(char ch) {
        // A no-break space passes only isSpaceChar, so both tests are needed.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }
}
