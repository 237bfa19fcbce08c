/*
 * Suspend command that, when run in a coroutine scope, hands that scope and RtcPeerState.DISPOSED
 * to the peer's handlePeerState.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

internal class DisposePeerCommand(private val peer: PeerConnectionBase) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        peer.handlePeerState(scope, RtcPeerState.DISPOSED)
    }
}
