/*
 * Builds, per peer, a flow that feeds candidates from the shared annotation signal into the peer
 * connection, gated on both description flags.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import net.evvotec.anymeeting.janus.util.whenTrue
import peer.Peer

internal class AddIceCandidatesObserver(
    private val base: PeerConnectionBase
) : (Peer) -> Flow<Any?> {

    override fun invoke(peer: Peer): Flow<Any?> {
        // Re-evaluates the gate whenever either flag emits, but only once both flags have emitted.
        val canEmitFlow = combine(base.remoteDescriptionSet, base.localDescriptionSet, ::canEmit)

        // Candidates reach the peer only while both descriptions are set.
        return canEmitFlow.whenTrue { base.annotationCandidatesSignal }.onEach(peer.connection::addIceCandidate)
    }

    private fun canEmit(remote: Boolean, local: Boolean) = remote && local
}
