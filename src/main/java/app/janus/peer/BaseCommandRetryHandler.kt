package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.CoroutineScope
import kotlin.math.pow

/**
 * Keeps the peer connection alive.
 *
 * - If already disconnected, calls [startPeer][PeerConnectionBase.startPeer]
 *   directly.
 * - On ERROR state the keep-alive is delayed by `2^(retryCount + 1)` seconds,
 *   capped at 60 s.
 * - On any other state the keep-alive is scheduled without delay.
 */
class BaseCommandRetryHandler(private val handler: PeerConnectionBase) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A disconnected peer restarts directly and leaves retryCount untouched.
        if (handler.stateFlow.value.isDisconnected()) {
            handler.startPeer(scope)
            return
        }

        // Backoff doubles per retry and caps at 60 s: retryCount 0 gives 2000 ms, 4 gives 32000
        // ms, 5 and above give 60000 ms.
        val delayMs = if (handler.stateFlow.value == RtcPeerState.ERROR) {
            (2.0.pow(handler.retryCount+1).toLong().coerceAtMost(60).times(1000))
        } else 0L

        // Incremented on every non-disconnected call, including non-error ones, so later errors
        // back off further.
        handler.retryCount++

        handler.keepAlive(scope,delayMs)
    }
}
