/*
 * Handles a failed primary screen-share stop by resetting the primary share.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

internal suspend inline fun ScreenShareOutManager.stopPrimaryScreenShareError(e: Throwable) {
    resetPrimaryScreenShare()
}
