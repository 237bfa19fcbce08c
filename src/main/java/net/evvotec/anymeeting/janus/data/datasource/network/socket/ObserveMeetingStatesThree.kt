/*
 * On a STARTED connection state, launches a coroutine in the given scope that resends undelivered
 * items over belmeVanSocket; other states do nothing.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState

internal fun observeMeetingStatesThree(
    connection: SocketConnectionImpl,
    state: ConnectionState,
    scope: CoroutineScope
) {
    if (state == ConnectionState.STARTED) {
        // The function returns without waiting for the resend to finish.
        scope.launch {
            connection.resendUndelivered(connection.belmeVanSocket)
        }
    }
}
