package app.call.config

import app.media.projection.CaptureSession
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState

/**
 * Couples a CaptureSession with its frame width, height and capture state.
 */
class VideoSyncInfo(
    val videoSync: CaptureSession,
    val width: Int,
    val height: Int,
    val state: CapturerState,
) {

}
