/*
 * Starts each connection in the given coroutine scope, then disconnects each pending subscriber,
 * so all starts come before any disconnect.
 */
package screenshare

import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.CoroutineScope

internal class ConnectionsStartedUpdater(
    private val connections: Collection<PeerConnectionSubscriber>,
    private val pending: Collection<PeerConnectionSubscriber>,
    private val manager: CoroutineScope
) {
    suspend operator fun invoke() {
        connections.forEach { it.start(manager) }
        pending.forEach { it.disconnect() }
    }
}
