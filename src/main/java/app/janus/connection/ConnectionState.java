/*
 * Connection lifecycle states, with checks that group them. STARTING counts as both connecting and
 * started, and IDLE counts as disconnected.
 */
package app.janus.connection;

import kotlin.collections.ArraysKt;

public enum ConnectionState {
    IDLE,
    RECONNECTING,
    STARTING,
    STARTED,
    DISCONNECTED,
    ERROR;

    public final boolean isConnecting() {
        return ArraysKt.contains(new ConnectionState[]{STARTING, RECONNECTING}, this);
    }

    public final boolean isDisconnected() {
        return ArraysKt.contains(new ConnectionState[]{DISCONNECTED, IDLE}, this);
    }

    public final boolean isErrorOrDisconnected() {
        return ArraysKt.contains(new ConnectionState[]{ERROR, DISCONNECTED, IDLE}, this);
    }

    public final boolean isStarted() {
        // relies on declaration order: true from STARTING through STARTED
        return compareTo(STARTED) <= 0 && compareTo(STARTING) >= 0;
    }
}
