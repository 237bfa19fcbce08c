/*
 * Fixed "Not connected" SocketException variant; passes null as the second constructor argument.
 */
package net.evvotec.anymeeting.janus.data.model.errors;

public final class SocketConnectionException extends SocketException {
    public SocketConnectionException() {
        super("Not connected", null);
    }
}
