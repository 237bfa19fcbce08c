/*
 * Holds an invited attendee's email address and display name as values.
 */
package meetingdata

data class InvitedAttendee(val email: String, val name: String)
