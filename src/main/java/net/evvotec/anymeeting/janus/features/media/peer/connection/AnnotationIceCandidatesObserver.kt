package net.evvotec.anymeeting.janus.features.media.peer.connection

import annotations.AnnotationCandidate

// Forwards the candidate only when it comes from one of the two expected senders.
internal suspend fun AnnotationCandidate.emitAnnotationCandidate(
    senderId: Long,
    hostId: Long,
    base: PeerConnectionBase
) = candidate
    .takeIf { sender == senderId || sender == hostId }
    ?.also { base.annotationCandidatesSignal.emit(it) }
