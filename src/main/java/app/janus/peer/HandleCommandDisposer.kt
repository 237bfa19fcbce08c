/*
 * A suspend command that reports the DISPOSED peer state to the handler within the scope it is
 * given.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.CoroutineScope

internal class HandleCommandDisposer internal constructor(
    private val handler: PeerConnectionBase,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handler.onStateChanged(scope, RtcPeerState.DISPOSED)
    }
}
