/*
 * Maps video plugin handle errors to numeric codes in the 424 to 437 range.
 */
package net.evvotec.anymeeting.janus.data.model.janus;

public enum JanusPluginErrorCodes$VideoHandleIssue {
    JOIN_FIRST(424),
    ALREADY_JOINED(425),
    NO_SUCH_ROOM(426),
    ALREADY_PUBLISHED(434),
    NOT_PUBLISHED(435),
    /**
     * 436 equals the join-failure code, so that number alone maps to both.
     */
    ID_EXISTS(436),
    INVALID_SDP(437);
    
    private final int code;

    JanusPluginErrorCodes$VideoHandleIssue(int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
