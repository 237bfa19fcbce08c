/*
 * Retrofit HttpException that carries a MeetingError together with the failed response.
 */
package meeting.errors

import retrofit2.HttpException
import retrofit2.Response

data class MeetingHostException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response)
