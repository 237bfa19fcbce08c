/*
 * HttpException that pairs a MeetingError with its Retrofit response. The companion's shared
 * errorMessages array holds a fixed set of server message texts.
 */
package meeting.errors

import retrofit2.HttpException
import retrofit2.Response

data class MeetingException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response) {
    companion object {
        val errorMessages = arrayOf(
            "Meeting session not found",
            "Unable to find event creator user",
            "No presentation invitation" +
                    "associated with session id",
            "error getting meeting via shortcut"
        )
    }
}
