/*
 * Connection lifecycle states plus helpers that group them; isStarted relies on declaration order,
 * so reordering constants changes its result.
 */
package net.evvotec.anymeeting.janus.data.model.connection;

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
        // Ordinal range check: true only for STARTING and STARTED, since RECONNECTING sits before
        // STARTING.
        return compareTo(STARTED) <= 0 && compareTo(STARTING) >= 0;
    }
}
