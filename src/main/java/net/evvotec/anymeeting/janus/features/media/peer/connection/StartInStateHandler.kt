/*
 * Reacts to peer state changes: a connected state resets the session version and retry count, an
 * error sends a Reset command, and disposal clears the coroutine scope.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import fa.SipCommand
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

internal class StartInStateHandler(private val base: PeerConnectionBase) {
    suspend operator fun invoke(peerState: RtcPeerState) {
        // Any other state is ignored.
        when {
            peerState.isConnected() -> {
                base.setSessionVersion(0)
                base.retryCount.value = 0
            }
            peerState == RtcPeerState.ERROR -> base.sendCommand(SipCommand.Reset)
            peerState == RtcPeerState.DISPOSED -> base.setCoroutineScope(null)
        }
    }
}
