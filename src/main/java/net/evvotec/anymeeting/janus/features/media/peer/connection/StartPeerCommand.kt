/*
 * Suspend command that starts the peer in the coroutine scope it runs in, through startPeer.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope

internal class StartPeerCommand(private val peer: PeerConnectionBase) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        peer.startPeer(scope)
    }
}
