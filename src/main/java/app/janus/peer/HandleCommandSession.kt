/*
 * A suspend command that starts the handler's peer in whatever scope it is invoked with.
 */
package app.janus.peer

import kotlinx.coroutines.CoroutineScope

internal class HandleCommandSession internal constructor(
    private val handler: PeerConnectionBase,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handler.startPeer(scope)
    }
}
