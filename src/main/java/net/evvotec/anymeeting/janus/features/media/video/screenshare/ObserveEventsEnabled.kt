/*
 * Stops screen sharing whenever the enabled flag arrives as true; a false value does nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

internal suspend fun ScreenShareOutManager.onEnabledChanged(enabled: Boolean) {
    if (!(enabled)) return
    stopScreenShare()
}
