/*
 * For a non-null value, sends an AttachVideoroom message built from the room id, that value and
 * the peer connection config; a null value sends nothing.
 */
package app.janus.peer

import janus.message2.AttachVideoroom

internal class SipStateReporter(private val connection: SipPeerConnection) {
   suspend operator fun invoke(value: Long?) {
      if (value != null) {
         val socket = connection.socket
         val message = AttachVideoroom(connection.sessionConfig.attendantInfo.roomId, value, connection.sessionConfig.peerConnection)
         socket.dispatchMessage(message)
      }
   }
}
