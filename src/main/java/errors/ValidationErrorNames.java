/*
 * Maps validation error values 1 through 7 to constant names, from KEY_VALIDATION at 1 to UNKNOWN
 * at 7.
 */
package errors;

public final class ValidationErrorNames {
    public static String nameOf(int value) {
        if (value == 1) {
            return "KEY_VALIDATION";
        }
        if (value == 2) {
            return "PRIVATE_MESSAGE_SEND_FAILED";
        }
        if (value == 3) {
            return "USER_ACTION_FAILED";
        }
        if (value == 4) {
            return "SECURITY_SETTINGS_UPDATE";
        }
        if (value == 5) {
            return "SCREENSHARE_INTERRUPTED_BY_RECORDING";
        }
        if (value == 6) {
            return "ANNOTATION_START_ERROR";
        }
        if (value == 7) {
            return "UNKNOWN";
        }
        // Values outside 1 to 7 return the text "null" rather than a null reference.
        return "null";
    }
}
