/*
 * Immutable record of one video feed's connection, sink and peer state.
 */
package app.call.config

import app.media.projection.CaptureSession
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * If not given, width and height default to 0 and handleId to null.
 */
data class VideoConnectionInfo(
    val attendeeId: Long,
    val feedId: Long,
    val isOutgoing: Boolean,
    val videoSink: CaptureSession?,
    val state: RtcPeerState,
    val isEnabled: Boolean,
    val handleId: Long? = null,
    val width: Int = 0,
    val height: Int = 0,
    val isCameraLoading: Boolean = false,
    ) {

}
