/*
 * Describes a meeting failure as a type plus an optional message and optional join data. Because
 * it is Serializable it can be written out whole, which succeeds only if a non-null joinData is
 * serializable as well.
 */
package meeting.errors

import java.io.Serializable
import app.meeting2.MeetingJoinData

data class MeetingError(val type: MeetingErrorType, val message: String? = null, val joinData: MeetingJoinData? = null) :
    Serializable {

    enum class MeetingErrorType {
        EMAIL_LOGGED_IN, EMAIL_INVALID, NOT_FOUND, NOT_HOSTING, WRONG_MEETING_URL, WRONG_MEETING_CODE,
        NO_INTERNET, COMPLETED, KICKED, HOST_FINISHED_MEETING, ARCHIVED, NOT_STARTED, LOCKED, LOCKED_LOBBY,
        FULL, ALREADY_STARTED, STARTING_SECOND_MEETING,
        JOINING_SECOND_MEETING, NOT_AUTHORIZED, SERVER_ERROR, MCU_MEETING,
        SECURED_MEETING, SECURED_MEETING_URL_INVALID, SECURED_MEETING_PASSWORD_INVALID, JOIN_CANCELLED
    }
}
