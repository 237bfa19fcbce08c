/*
 * Describes a scheduled meeting as Gson reads it from JSON: the outer class holds times,
 * conference links and the host flag, with nested classes for the host, each attendee and the
 * meeting properties. Every field is nullable, so a missing JSON key yields null instead of an
 * error.
 */
package app.meeting.model

import com.google.gson.annotations.SerializedName

data class ScheduledMeeting(
    @SerializedName("externalEventId") val externalEventId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("conferenceProvider") val conferenceProvider: String?,
    @SerializedName("conferenceUrl") val conferenceUrl: String?,
    @SerializedName("startTime") val startTime: String?,
    @SerializedName("endTime") val endTime: String?,
    @SerializedName("isHost") val isHost: Boolean?,
    @SerializedName("host") val host: ScheduledMeetingHost?,
    @SerializedName("attendees") val attendees: List<ScheduledMeetingAttendee>?,
    @SerializedName("meetingProperties") val meetingProperties: ScheduledMeetingProperties?
) {
    data class ScheduledMeetingHost(
        @SerializedName("email") val email: String?,
        @SerializedName("name") val displayName: String?,
        @SerializedName("shortcut") val shortcut: String?
    )

    data class ScheduledMeetingAttendee(
        @SerializedName("email") val email: String?,
        @SerializedName("name") val name: String?
    )

    data class ScheduledMeetingProperties(
        @SerializedName("accessCode") val accessCode: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("sessionStatus") val sessionStatus: String?,
        @SerializedName("meetingUrl") val meetingUrl: String?,
        @SerializedName("password") val password: String?
    )
}
