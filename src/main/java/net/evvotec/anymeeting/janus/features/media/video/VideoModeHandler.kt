/*
 * Acts only when the mode is NO_VIDEO or DRIVING and a camera is selected. It emits an
 * outgoing-video mode disable reason and then reapplies the video state.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import reasons.VideoModeDisableReason

internal suspend fun handleVideoMode(self: VideoOutManager, videoMode: VideoMode) {
    // Any other mode, or a null selected camera id, returns before anything is emitted.
    if (videoMode !in arrayOf(VideoMode.NO_VIDEO, VideoMode.DRIVING) || self.getSelectedCameraId().value == null) {
        return
    }
    self.videoDisableReason.emit(VideoModeDisableReason(VideoDisableReason.VideoType.OUTGOING, videoMode))
    self.applyVideoState(null)
}
