/*
 * Two extensions move the ICE candidates of an annotation connection over the socket.
 * sendAnnotationCandidates returns a cold flow: nothing is sent until it is collected, each of the
 * peer's own candidates is dispatched as it arrives, and an error goes to onError and ends the
 * flow. launchIceCandidatesObservers instead starts collecting at once in scope and feeds the
 * candidates it receives to the current peer.
 */
package app.janus.peer

import annotation2.AnnotationIceCandidate
import app.annotation.messages.IceCompleteAnnotationMessage
import app.annotation.messages.MeetingStateMessage
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import janus.trickle.IceCandidate2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession

/*
 * The annotation connections (PeerConnectionAnnotationIn/Out) exchange their ICE candidates with
 * the other attendee as node messages ("sa-new-ice-candidate"), not as Janus trickles.
 */

/**
 * Sends the peer's own candidates of an annotation connection to the other end as node
 * messages (from fromId to toId); the end of gathering goes as its own message.
 */
fun PeerConnectionBase.sendAnnotationCandidates(
    socket: SocketConnection,
    peer: CallSession,
    fromId: Long,
    toId: Long,
    onError: suspend (Throwable) -> Unit
): Flow<IceCandidate2> = peer.stateProvider.iceCandidates
    .onEach { candidate ->
        socket.dispatchMessage(
            if (candidate.endOfCandidates == true) IceCompleteAnnotationMessage(toId, fromId)
            else MeetingStateMessage(candidate, toId, fromId)
        )
    }
    .catch { onError(it) }

/**
 * Hands the peer the candidates the other end of an annotation connection sends (either of
 * the two ids as sender); a message without a candidate (the end of gathering) adds nothing.
 */
fun PeerConnectionBase.launchIceCandidatesObservers(
    scope: CoroutineScope,
    socket: SocketConnection,
    publisherId: Long,
    subscriberId: Long,
    onError: suspend (Throwable) -> Unit
) {
    logger.d("launchIceCandidatesObservers publisherId=$publisherId subscriberId=$subscriberId")
    // The Job of this collection is not kept, so it runs until scope is cancelled or an error
    // reaches onError.
    socket.listenNodeEvent<AnnotationIceCandidate>(NamedEventFilter("sa-new-ice-candidate"))
        .onEach { message ->
            val candidate = message.candidate
            // Example: with publisherId 7 and subscriberId 9, a candidate from attendant 7 or 9 is
            // applied and one from 12 is ignored, as is any message whose candidate has no sdp.
            if ((message.fromAttendantId == publisherId || message.fromAttendantId == subscriberId) && candidate?.sdp != null) {
                // With no peer yet, the candidate is dropped, not kept for later.
                peerFlow.value?.addIceCandidate(
                    IceCandidate2(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex, candidate.completed)
                )
            }
        }
        .catch { onError(it) }
        .launchIn(scope)
}
