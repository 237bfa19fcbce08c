/*
 * Re-emits the candidate of each trickle event on the peer's ICE candidate flow.
 */
package app.janus.peer

import app.janus.event.JanusEventTrickle

internal class IceCandidateEmitter(private val peer: PeerConnectionBase) :
    suspend (JanusEventTrickle) -> Unit {
    override suspend fun invoke(event: JanusEventTrickle) {
        peer.iceCandidateFlow.emit(event.candidate)
    }
}
