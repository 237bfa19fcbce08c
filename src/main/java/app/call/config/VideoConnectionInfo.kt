package app.call.config

import media.VideoSync

/**
 * Per-feed video state keyed by attendee and feed; data class, so equality compares every field.
 */
data class VideoConnectionInfo(
    private val attendeeId: Long,
    private val feedId: Long,
    private val isOutgoing: Boolean,
    private val videoSink: VideoSync?,
    private val state: RtcPeerState,
    private val isEnabled: Boolean,
    private val handleId: Long? = null,
    private val width: Int = 0,
    private val height: Int = 0,
    private val isCameraLoading: Boolean = false,
    ) {

    fun getAttendeeId() = attendeeId

    fun getFeedId() = feedId

    fun getHandleId() = handleId

    fun getHeight() = height

    fun getState() = state

    fun getVideoSink() = videoSink

    fun getWidth() = width

    fun isCameraLoading() = isCameraLoading

    fun isEnabled() = isEnabled

    fun isOutgoing() = isOutgoing
}
