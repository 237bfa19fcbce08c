/*
 * Resets the manager's selected camera id to null after a capture start error.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.errors.CaptureStartError

private fun VideoOutManager.clearSelectedCamera(error: CaptureStartError) {
    selectedCameraId.value = null
}
