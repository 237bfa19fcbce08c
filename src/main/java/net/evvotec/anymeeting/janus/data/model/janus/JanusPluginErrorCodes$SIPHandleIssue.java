/*
 * Maps SIP plugin handle errors to numeric codes, from WRONG_STATE 447 to NO_SUCH_CALLID 454.
 */
package net.evvotec.anymeeting.janus.data.model.janus;

public enum JanusPluginErrorCodes$SIPHandleIssue {
    WRONG_STATE(447),
    LIBSOFIA_ERROR(449),
    IO_ERROR(450),
    NO_SUCH_CALLID(454);
    
    private final int code;

    JanusPluginErrorCodes$SIPHandleIssue(int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
