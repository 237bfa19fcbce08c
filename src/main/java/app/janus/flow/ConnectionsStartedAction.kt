/*
 * Starts each newly connected subscriber in the scope given at construction, then disconnects each
 * removed subscriber. Every start happens before any disconnect.
 */
package app.janus.flow

import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.CoroutineScope

internal class ConnectionsStartedAction(
    private val scope: CoroutineScope,
) {

    suspend operator fun invoke(
        connected: Collection<PeerConnectionSubscriber>,
        removed: Collection<PeerConnectionSubscriber>,
    ) {
        connected.forEach { connection ->
            connection.start(scope)
        }
        removed.forEach { connection ->
            connection.disconnect()
        }
    }

}
