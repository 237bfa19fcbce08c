package app.call.config

import media.VideoSync

/**
 * Couples a VideoSync with its frame width, height and capture state.
 */
class VideoSyncInfo(
    private val videoSync: VideoSync,
    private val width: Int,
    private val height: Int,
    private val state: CaptureState,
) {
    fun getHeight() = height

    fun getState() = state

    fun getVideoSync() = videoSync

    fun getWidth() = width
}
