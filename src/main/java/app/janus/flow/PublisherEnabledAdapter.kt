/*
 * Decides whether the publisher should be enabled. It returns false when the peer is disposed or
 * the E2EE state has only a salt. It returns null while the peer is not connected.
 */
package app.janus.flow

import video.VideoOutManager

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.media.E2eeState

class PublisherEnabledAdapter(private val receiver: VideoOutManager) {
    operator fun invoke(state: RtcPeerState, streamId: String?, e2ee: E2eeState): Boolean? {
        if (state != RtcPeerState.DISPOSED && !e2ee.hasSaltOnly()) {
            if (!state.isConnected()) {
                return null
            } else {
                // When connected, a stream id or a salt is enough to enable.
                return streamId != null || e2ee.hasSalt()
            }
        } else {
            return false
        }
    }
}
