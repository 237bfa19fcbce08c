/*
 * Combines the remote and local description flows through IceGatheringCombiner, then hands that
 * flow and a PeerStateFlowFactory for the given call to whenTrue.
 */
package app.janus.peer

import app.util.whenTrue
import kotlinx.coroutines.flow.combine
import rtc.media.CallSession

internal class PeerStateFlowProvider(private val connection: PeerConnectionAnnotationOut) {
   operator fun invoke(peer: CallSession) =
      whenTrue(
         combine(
            connection.remoteDescriptionFlow,
            connection.localDescriptionFlow,
            IceGatheringCombiner()
         ),
         PeerStateFlowFactory(peer, connection)
      )
}
