/*
 * Retrofit HttpException that carries a MeetingError together with the failed response.
 */
package meeting.errors

import retrofit2.HttpException
import retrofit2.Response

data class AttendantException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response)
