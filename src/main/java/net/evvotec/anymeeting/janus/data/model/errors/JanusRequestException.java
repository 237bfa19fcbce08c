/*
 * Checked exception holding a request error code; the reason survives only inside the message
 * text.
 */
package net.evvotec.anymeeting.janus.data.model.errors;

public final class JanusRequestException extends Exception {
    private final int code;

    public JanusRequestException(int code, String reason) {
        super("Request error " + code + ", reason: " + reason);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
