/*
 * Pairs common plugin-handle error kinds with numeric codes; the last four match HTTP 5xx server
 * error numbers.
 */
package net.evvotec.anymeeting.janus.data.model.janus;

public enum JanusPluginErrorCodes$CommonHandleIssue {
    NOT_FOUND(459),
    PLUGIN_ATTACH(461),
    PLUGIN_MESSAGE(462),
    TRICKLE_INVALID_STREAM(466),
    UNEXPECTED_ANSWER(469),
    /**
     * Same number as WEBRTC_STATE among session codes, so a code alone is ambiguous.
     */
    ALREADY_BACKEND(471),
    DIFFERENT_SERVER(472),
    PLUGIN_SESSION_NOT_FOUND(473),
    INTERNAL_ERROR(500),
    BAD_GATEWAY(502),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504);
    
    private final int code;

    JanusPluginErrorCodes$CommonHandleIssue(int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
