/*
 * Serializable lock state of a meeting, with optional join-request settings and pending join
 * requests.
 */
package janus.model.meeting

import attendee.AttendeeJoinRequest
import kotlinx.serialization.Serializable

@Serializable
class MeetingLocked(
    val meetingLocked: Boolean,
    val allowJoinRequests: Boolean? = null,
    val joinRequests: Set<AttendeeJoinRequest>? = null
) {

    /**
     * The one-argument form sets allowJoinRequests to true and leaves joinRequests null.
     */
    constructor(meetingLocked: Boolean) : this(meetingLocked, true)
}
