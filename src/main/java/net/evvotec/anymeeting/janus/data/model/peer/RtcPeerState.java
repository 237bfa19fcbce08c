/*
 * Peer connection states grouped by helper predicates; ERROR belongs to none of connected,
 * connecting or disconnected.
 */
package net.evvotec.anymeeting.janus.data.model.peer;

public enum RtcPeerState {
    CONNECTING,
    SWITCHING,
    CONNECTED,
    RECONNECTED,
    DISCONNECTED,
    DISPOSED,
    ERROR;

    public final boolean isConnected() {
        return this == CONNECTED || this == RECONNECTED;
    }

    public final boolean isConnecting() {
        return this == CONNECTING || this == SWITCHING;
    }

    public final boolean isDisconnected() {
        return this == DISCONNECTED || this == DISPOSED;
    }

    /**
     * True for ERROR and connecting states as well, not only for disconnected ones.
     */
    public final boolean isNotConnected() {
        return !isConnected();
    }

    public final boolean isStarted() {
        return isConnected() || isConnecting();
    }
}
