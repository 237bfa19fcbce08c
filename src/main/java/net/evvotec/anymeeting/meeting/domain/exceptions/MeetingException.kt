/*
 * Pairs a MeetingError with the Retrofit response it came from, and is thrown as an HttpException.
 */
package net.evvotec.anymeeting.meeting.domain.exceptions

import retrofit2.HttpException
import retrofit2.Response

data class MeetingException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response) {
    companion object {
        /**
         * Fixed server message texts, reachable through the companion object without an instance.
         */
        val errorMessages = arrayOf(
            "Meeting session not found",
            "Unable to find event creator user",
            "No presentation invitationassociated with session id",
            "error getting meeting via shortcut"

        )
    }
}
