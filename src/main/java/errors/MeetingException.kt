/*
 * Meeting error; its message gives the type's name and the details, and it has no cause.
 */
package errors

import attendee.MeetingErrorTypes

class MeetingException(val errorType: Int, val details: String?) : Exception("Meeting error ${MeetingErrorTypes.meetingErrorName(errorType)}: $details", null)
