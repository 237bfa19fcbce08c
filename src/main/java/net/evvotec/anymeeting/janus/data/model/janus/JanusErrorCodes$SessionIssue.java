/*
 * Maps session-level Janus error kinds to numeric codes; getCode returns each constant's value,
 * e.g. 458 for SESSION_DEAD.
 */
package net.evvotec.anymeeting.janus.data.model.janus;

public enum JanusErrorCodes$SessionIssue {
    NOT_FOUND(404),
    INVALID_REQUEST_PATH(457),
    SESSION_DEAD(458),
    WEBRTC_STATE(471),
    UNKNOWN_ERROR(490),
    PLUGIN_UNKNOWN_ERROR(499);
    
    private final int code;

    JanusErrorCodes$SessionIssue(int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
