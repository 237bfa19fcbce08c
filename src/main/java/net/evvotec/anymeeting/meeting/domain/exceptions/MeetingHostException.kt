/*
 * Carries a MeetingError and its Retrofit response, raised as an HttpException.
 */
package net.evvotec.anymeeting.meeting.domain.exceptions

import retrofit2.HttpException
import retrofit2.Response

data class MeetingHostException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response)
