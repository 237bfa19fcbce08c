/*
 * Both methods return a new StringBuilder that already holds start, so later appends follow it; a
 * null start throws NullPointerException.
 */
package am.webrtc;

/** A StringBuilder that starts with the given text (the toString() methods' first part). */
public final class StringBuilderFactory {
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
