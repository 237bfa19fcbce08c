/*
 * Passes a connection state and the caller's scope straight to the connection's node-state
 * handler.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState

internal suspend fun observeMeetingStatesOne(
    connection: SocketConnectionImpl,
    state: ConnectionState,
    scope: CoroutineScope
) {
    connection.onNodeStateChange(state, scope)
}
