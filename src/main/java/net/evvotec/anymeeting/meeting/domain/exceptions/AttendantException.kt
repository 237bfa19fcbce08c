/*
 * Wraps a MeetingError with its failing Retrofit response as an HttpException.
 */
package net.evvotec.anymeeting.meeting.domain.exceptions

import retrofit2.HttpException
import retrofit2.Response

data class AttendantException(
    val meetingError: MeetingError,
    val response: Response<*>
) : HttpException(response)
