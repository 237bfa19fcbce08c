/*
 * Exposes the peer's annotationCandidatesSignal as a no-argument function, read afresh on each
 * call.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class AnnotationCandidatesSignalProvider(private val peer: PeerConnectionBase) : () -> Any? {
    override fun invoke(): Any? = peer.annotationCandidatesSignal
}
