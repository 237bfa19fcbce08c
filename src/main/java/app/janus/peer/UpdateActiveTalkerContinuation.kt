/*
 * Sends a socket message per ICE candidate, tagged with handle and user ids:
 * IceCompleteAnnotationMessage when complete, otherwise MeetingStateMessage.
 */
package app.janus.peer

import app.annotation.messages.IceCompleteAnnotationMessage
import app.annotation.messages.MeetingStateMessage

internal class UpdateActiveTalkerContinuation(private val connection: PeerConnectionAnnotationOut) {
   suspend operator fun invoke(candidate: IceCandidate2) {
      // A null isComplete counts as not complete.
      val message = if (candidate.isComplete == true) {
         IceCompleteAnnotationMessage(connection.handleId, connection.userId)
      } else {
         MeetingStateMessage(candidate, connection.handleId, connection.userId)
      }

      connection.socket.dispatchMessage(message)
   }
}
