/*
 * Maps integer room error values 1 through 13 to constant names in a fixed order, from
 * PEER_INIT_FAILED at 1 to UNKNOWN at 13.
 */
package errors;

public final class RoomErrorNames {
    /**
     * Each value is tested in turn, so a lookup makes at most 13 comparisons.
     */
    public static String nameOf(int value) {
        if (value == 1) {
            return "PEER_INIT_FAILED";
        }
        if (value == 2) {
            return "ICE_CONNECT_ERROR";
        }
        if (value == 3) {
            return "JOIN_ROOM_FAILED";
        }
        if (value == 4) {
            return "JOIN_AND_CONFIGURE_ROOM_FAILED";
        }
        if (value == 5) {
            return "START_ROOM_FAILED";
        }
        if (value == 6) {
            return "ATTACH_ROOM_FAILED";
        }
        if (value == 7) {
            return "CONFIGURE_ROOM_FAILED";
        }
        if (value == 8) {
            return "SWITCH_ROOM_FAILED";
        }
        if (value == 9) {
            return "SIP_CONNECT_ERROR";
        }
        if (value == 10) {
            return "ATTACH_PLUGIN_FAILED";
        }
        if (value == 11) {
            return "SCREEN_SHARE_PERMISSION_ABORTED";
        }
        if (value == 12) {
            return "SDP_FAILED";
        }
        if (value == 13) {
            return "UNKNOWN";
        }
        // Any value outside 1 to 13, including 0 and negatives, returns the four-letter text
        // "null", not a null reference. Callers therefore never receive null from this method.
        return "null";
    }
}
