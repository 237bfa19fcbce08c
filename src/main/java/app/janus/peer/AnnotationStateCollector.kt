/*
 * Turns one ICE candidate event into an annotation socket message, tagged with the annotation
 * session and current user.
 */
package app.janus.peer

import app.annotation.messages.IceCompleteAnnotationMessage
import app.annotation.messages.MeetingStateMessage

class AnnotationStateCollector(private val annotation: PeerConnectionAnnotationIn) {
    suspend operator fun invoke(event: IceCandidate2) {
        // `isComplete()` is compared with `== true`, so both false and null send the candidate
        // itself as meeting state.
        val msg: AnnotationSubscriberMessage = if (event.isComplete() == true) {
            IceCompleteAnnotationMessage(sessionId = annotation.sessionId, userId = annotation.currentUserId)
        } else {
            MeetingStateMessage(data = event, sessionId = annotation.sessionId, userId = annotation.currentUserId)
        }
        annotation.socket.dispatchMessage(msg)
    }
}
