/*
 * Converts 1-based integer codes into constant names for attendee events and meeting errors. The
 * two meeting-error methods share one mapping and differ only in how they treat codes outside 1 to
 * 6.
 */
package attendee;

public final class MeetingErrorTypes {
    /**
     * Codes 1 to 5 map in order from ATTENDEE_LEFT to MESSAGE_SEND_FAILED. Any other code, such as
     * 0, yields the text "null" rather than a null reference.
     */
    public static String attendeeEventName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        return i != 5 ? "null" : "MESSAGE_SEND_FAILED";
                    }
                    return "MESSAGE_SENT";
                }
                return "JOIN_DECLINED";
            }
            return "ATTENDEE_JOINED";
        }
        return "ATTENDEE_LEFT";
    }

    /**
     * Example: 3 gives KICKED_FROM_MEETING. Out-of-range input such as 7 returns the text "null"
     * instead of failing.
     */
    public static String meetingErrorKey(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            return i != 6 ? "null" : "UNKNOWN";
                        }
                        return "USER_ALREADY_EXISTS";
                    }
                    return "MEETING_COMPLETED";
                }
                return "KICKED_FROM_MEETING";
            }
            return "MEETING_LOCKED";
        }
        return "MEETING_FULL";
    }

    /**
     * Same mapping as meetingErrorKey, but any code outside 1 to 6 reaches throw null, which
     * raises a NullPointerException.
     */
    public static String meetingErrorName(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            if (i != 6) {
                                throw null;
                            }
                            return "UNKNOWN";
                        }
                        return "USER_ALREADY_EXISTS";
                    }
                    return "MEETING_COMPLETED";
                }
                return "KICKED_FROM_MEETING";
            }
            return "MEETING_LOCKED";
        }
        return "MEETING_FULL";
    }
}
