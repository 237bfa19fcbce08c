/*
 * Yields null instead of the camera id when the mode forbids video and flag is false.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode

class CameraIdMapper {
    fun map(cameraId: String?, mode: BandwidthLimitMode, flag: Boolean): String? {
        return if (mode.forbidVideos() && !flag) null else cameraId
    }
}
