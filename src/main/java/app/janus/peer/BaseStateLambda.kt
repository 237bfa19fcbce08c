/*
 * Exposes the base peer connection's ICE candidate flow through an invocable object.
 */
package app.janus.peer

class BaseStateLambda(private val base: PeerConnectionBase) {
    operator fun invoke() = base.iceCandidateFlow
}
