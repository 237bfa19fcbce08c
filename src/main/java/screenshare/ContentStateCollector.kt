/*
 * Converts each peer connection state, including null, into a content state and emits it
 * downstream.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import attendee.ContentState
import kotlinx.coroutines.flow.FlowCollector

internal class ContentStateCollector(
    private val downstream: FlowCollector<ContentState>,
) : FlowCollector<RtcPeerState?> {
    override suspend fun emit(value: RtcPeerState?) {
        // NEGOTIATING and CONNECTING give INITIATING, while CONNECTED and RECONNECTING give
        // RUNNING. Null and every other state give STOPPED.
        downstream.emit(when (value) {
            RtcPeerState.NEGOTIATING,
            RtcPeerState.CONNECTING -> ContentState.INITIATING
            RtcPeerState.CONNECTED,
            RtcPeerState.RECONNECTING -> ContentState.RUNNING
            else -> ContentState.STOPPED
        })
    }
}
