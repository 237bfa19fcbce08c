package janus.event

import kotlinx.serialization.Serializable

/**
 * An "attendee-message" node event: a message one attendee sends the others of the meeting
 * (slowlink, orientationchange, force-video-muted, restart-video-play, restart-video-publish,
 * request-key-frame). [fromAttendeeId] is the sender; [screenShare] tells a forced mute of the
 * screen share from one of the camera; [code] goes with slowlink.
 */
@Serializable
data class AttendeeEvent(
    val type: String,
    val fromAttendeeId: Long? = null,
    val screenShare: Boolean? = null,
    val code: Int? = null
)
