/*
 * Pairs an attendee email address with a flag recording its validity.
 */
package meetingdata

data class AttendeeEmail(val email: String, val valid: Boolean)
