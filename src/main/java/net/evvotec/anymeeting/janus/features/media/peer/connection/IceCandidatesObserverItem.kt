/*
 * Pushes a Janus event's candidate into the shared annotation candidate signal.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import signaling.IceCandidateEvent

internal suspend fun IceCandidateEvent.emitIceCandidateEvent(
    base: PeerConnectionBase
) = base.annotationCandidatesSignal.emit(candidate)
