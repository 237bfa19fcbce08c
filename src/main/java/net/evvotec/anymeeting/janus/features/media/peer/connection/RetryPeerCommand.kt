/*
 * Retries a peer: a disconnected peer is started again, and any other peer is relaunched after a
 * delay, with retryCount increased on each relaunch.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlin.math.pow

internal class RetryPeerCommand(private val peer: PeerConnectionBase) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The disconnected check wins, and the start path leaves retryCount unchanged.
        if (peer.peerState.value.isDisconnected()) {
            peer.startPeer(scope)
        } else {
            // Exponential backoff while the peer is in the error state
            val delay = if (peer.peerState.value == RtcPeerState.ERROR) ((2.0.pow(peer.retryCount + 1) * 1000).toLong().coerceAtMost(60000L)) else 0L
            // The count is increased only after the delay is computed.
            peer.retryCount = peer.retryCount + 1
            peer.launchPeer(scope, delay)
        }
    }
}
