/*
 * Reports a video-mode reason and stops screen sharing when the mode rules out video while a
 * capture is running.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import disablereasons.VideoModeReason
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

internal suspend fun ScreenShareOutManager.onVideoMode(mode: VideoMode) {
    // Only NO_VIDEO and DRIVING act, and only while a capturer is set. Any other mode, or no
    // capturer, returns without effect.
    if (!(mode in arrayOf(VideoMode.NO_VIDEO, VideoMode.DRIVING)) || !(capturer.value != null)) return
    // The reason is emitted before stopping, so observers receive the cause ahead of the stop.
    videoDisableReason.emit(VideoModeReason(VideoDisableReason.VideoType.SCREENSHARE, mode))
    stopScreenShare()
}
