/*
 * Groups the fields entered for a new meeting, with times kept as strings.
 */
package meetingdata

data class NewMeetingInfo(
    val title: String, val startTime: String, val endTime: String, val attendees: List<InvitedAttendee>,
    val description: String, val password: String
)
