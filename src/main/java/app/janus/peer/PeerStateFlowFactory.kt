/*
 * Returns the data channel's ICE candidate flow, sending a socket message for each candidate;
 * errors from the source or from sending are recorded on the connection, and the flow then ends.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession

internal class PeerStateFlowFactory(
   private val peer: CallSession,
   private val connection: PeerConnectionAnnotationOut
) : () -> Flow<IceCandidate2> {
   override operator fun invoke(): Flow<IceCandidate2> {
      return peer.dataChannel.iceCandidates
         .onEach { candidate -> UpdateActiveTalkerContinuation(connection)(candidate) }
         .catch { error -> AnnotationErrorHandler2(connection)(error) }
   }
}
