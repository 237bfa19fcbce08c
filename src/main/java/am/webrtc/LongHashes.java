/*
 * One hash step that wraps on int overflow: value 5, hash 0 and multiplier 31 give (5 + 0) * 31 =
 * 155.
 */
package am.webrtc;

/** One step of a hashCode(): (hash + the long's hash) * multiplier, as TextHashes does for ints. */
public final class LongHashes {
    public static int combineHash(long value, int hash, int multiplier) {
        return (Long.hashCode(value) + hash) * multiplier;
    }
}
