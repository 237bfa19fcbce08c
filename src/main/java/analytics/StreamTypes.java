/*
 * Maps the integer stream-type constants to their names for descriptions. Any value outside 1 to 5
 * gives the literal text "null", not a null reference.
 */
package analytics;

public final class StreamTypes {
    public static final int AUDIO = 1;
    public static final int VIDEO_IN = 2;
    public static final int SCREENSHARE_IN = 3;
    public static final int VIDEO_OUT = 4;
    public static final int SCREENSHARE_OUT = 5;

    public static String describeStreamType(int streamType) {
        if (streamType == AUDIO) return "AUDIO";
        if (streamType == VIDEO_IN) return "VIDEO_IN";
        if (streamType == SCREENSHARE_IN) return "SCREENSHARE_IN";
        if (streamType == VIDEO_OUT) return "VIDEO_OUT";
        if (streamType == SCREENSHARE_OUT) return "SCREENSHARE_OUT";
        return "null";
    }

}
