/*
 * Decides whether the video publisher should be on, using the peer state, camera id, E2EE state
 * and preview flag.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.settings.E2eeState

class PublisherEnabledMapper {
    // null means "not decided yet": the peer is usable but not connected
    fun map(
        state: RtcPeerState,
        cameraId: String?,
        e2eeState: E2eeState,
        previewEnabled: Boolean
    ): Boolean? = when {
        // For example, a connected peer with no camera, E2EE inactive and preview off gives
        // allowsUnencrypted(). A disposed peer, active E2EE or preview on always gives false.
        state != RtcPeerState.DISPOSED && !e2eeState.isE2eeActive() && !previewEnabled -> when {
            state.isConnected() -> cameraId != null || e2eeState.allowsUnencrypted()
            else -> null
        }
        else -> false
    }
}
