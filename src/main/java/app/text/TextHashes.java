/*
 * Two small helpers for building strings and mixing integers.
 */
package app.text;

public final class TextHashes {
    public static String appendAndGet(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    public static int combineHash(int i, int i2, int i3) {
        // Integer.hashCode(i) equals i, so the input (1, 2, 3) yields (1 + 2) * 3 = 9.
        return (Integer.hashCode(i) + i2) * i3;
    }
}
