/*
 * Logs a peer error and, only for an ICE connect failure, atomically increments the shared retry
 * counter.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.update
import net.evvotec.anymeeting.janus.data.model.errors.RtcPeerException

internal class StartInErrorHandler(private val base: PeerConnectionBase) {
    suspend operator fun invoke(error: Throwable) {
        // Errors that are not RtcPeerException give a null type and are only logged.
        val type = (error as? RtcPeerException)?.type
        if (type == RtcPeerException.ErrorType.ICE_CONNECT_ERROR) {
            base.retryCount.update { it + 1 }
        }
        base.logger.e("Peer error", error)
    }
}
