/*
 * Single join error constant whose code is fixed at 436.
 */
package net.evvotec.anymeeting.janus.data.model.janus;

public enum JanusErrorCodes$Join {
    ROOM_JOIN_FAILED;

    private final int code = 436;

    JanusErrorCodes$Join() {
    }

    public final int getCode() {
        return this.code;
    }
}
