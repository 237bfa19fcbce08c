package janus.event

import kotlinx.serialization.Serializable

/** Payload of "meeting-title-updated": the meeting's new title. */
@Serializable
data class MeetingTitle(val newMeetingTitle: String)
