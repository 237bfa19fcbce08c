/*
 * Backs the calendar and meeting features with two authenticated REST APIs. Calendar-account work
 * (sign-up, disconnect, impersonated accounts, scheduling) goes to the calendar API, and meeting
 * lists, history, active meeting and ending go to the other API. Most methods wrap one call in a
 * try block and turn a retrofit HttpException into a domain exception through the mapper. The
 * mapper also formats dates for query parameters and converts responses into domain models. The
 * class keeps no state beyond its three injected collaborators, so the calls can be made in any
 * order.
 */
package net.evvotec.anymeeting.calendar.data.repository

import e6.ConfirmSignUpRequest
import e6.ConnectImpersonateRequest
import e6.MeetingScheduleRequest
import e6.UserCalendarStatus
import g6.MeetingParams
import h6.MeetingMapper
import net.evvotec.anymeeting.calendar.data.datasource.rest.CalendarAuthenticatedApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.calendar.domain.model.conference.HistoryMeeting
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import p6.CalendarSignUpRequest
import p6.HistoryQuery
import p6.MeetingIdentifier
import p6.MeetingTimeRange
import retrofit2.HttpException

class CalendarApiRepository(
    private val firebirdAuthenticatedApi: FirebirdAuthenticatedApi,
    private val calendarAuthenticatedApi: CalendarAuthenticatedApi,
    private val mapper: MeetingMapper
) : q6.CalendarApiRepository {

    override suspend fun getUserCalendarStatus(): UserCalendarStatus {
        // There is no try block here, so an HttpException reaches the caller unmapped.
        return calendarAuthenticatedApi.getUserCalendarStatus()
    }

    override suspend fun getCalendarSignUpUrl(): String {
        try {
            val response = calendarAuthenticatedApi.getCalendarSignUpUrl()
            return response.url
        } catch (e: HttpException) {
            // Calendar endpoints map errors with toCalendarException, while the meeting endpoints
            // below use toMeetingException.
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun confirmCalendarSignUp(confirmation: CalendarSignUpRequest) {
        try {
            // Copies only the code and redirect URI from the domain request into the API request
            // body.
            val request = ConfirmSignUpRequest(
                signUpCode = confirmation.signUpCode,
                redirectUri = confirmation.redirectUri
            )
            calendarAuthenticatedApi.confirmSignUp(request)
        } catch (e: HttpException) {
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun disconnectCalendar() {
        try {
            calendarAuthenticatedApi.disconnectCalendar()
        } catch (e: HttpException) {
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun connectImpersonateAccount(email: String): UserCalendarStatus {
        try {
            // The email is wrapped in a request body, and the returned status goes back unchanged.
            return calendarAuthenticatedApi.connectImpersonateAccount(ConnectImpersonateRequest(email))
        } catch (e: HttpException) {
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun isImpersonateAccountExist(): Boolean {
        try {
            return calendarAuthenticatedApi.isImpersonateAccountExist()
        } catch (e: HttpException) {
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun scheduleMeeting(request: MeetingScheduleRequest): ScheduledMeeting? {
        try {
            val result = calendarAuthenticatedApi.scheduleMeeting(request)
            // Whatever the mapper yields is returned directly, which the nullable return type
            // allows.
            return mapper.toScheduledMeeting(result)
        } catch (e: HttpException) {
            throw mapper.toCalendarException(e)
        }
    }

    override suspend fun getScheduledMeetings(timeRange: MeetingTimeRange): List<ScheduledMeeting> {
        try {
            // Both ends of the range are passed through the mapper's date formatting before they
            // are sent as query arguments.
            val response = firebirdAuthenticatedApi.getScheduledMeetings(
                mapper.formatDate(timeRange.startTime),
                mapper.formatDate(timeRange.endTime)
            )
            val data = response.body()

            // mapNotNull drops any entry the mapper turns into null, so the list can be shorter
            // than the response and is empty when nothing maps.
            return data.mapNotNull(mapper::toScheduledMeeting)
        } catch (e: HttpException) {
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun createNewMeetingWithParamsCode(params: MeetingParams): String {
        try {
            val result = firebirdAuthenticatedApi.meetingStartWithParams(params)
            // Only the code of the started meeting is returned, not the rest of the response body.
            return result.body().code
        } catch (e: HttpException) {
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun getMeetingsHistory(query: HistoryQuery): List<HistoryMeeting> {
        try {
            // Page and limit are forwarded unchanged, so the caller is responsible for paging
            // through results.
            val result = firebirdAuthenticatedApi.getMeetingHistory(
                mapper.formatDate(query.startDate),
                mapper.formatDate(query.endDate),
                query.page,
                query.limit
            )
            return mapper.mapHistoryMeetings(result)
        } catch (e: HttpException) {
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun getMeetingHistoryData(meeting: HistoryMeeting): MeetingIdentifier {
        try {
            // The lookup uses the meeting's access code, not an id.
            val result = firebirdAuthenticatedApi.getHistoryMeetingInfo(meeting.accessCode)
            return mapper.mapHistoryMeeting(result)
        } catch (e: HttpException) {
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun getMeetingAttendeesData(meetingId: String): Collection<AttendeeInfo> {
        try {
            // The attendee request is always sent with a fixed 200 as its second argument.
            return mapper.mapAttendees(firebirdAuthenticatedApi.getHistoryMeetingAttendees(meetingId, 200))
        } catch (e: HttpException) {
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun getActiveMeetingCode(): String? {
        try {
            val info = firebirdAuthenticatedApi.getActiveMeeting()
            return info.body().code
        } catch (e: HttpException) {
            // 404 means there is no active meeting
            if (e.code() == 404) {
                return null
            }

            // Any status other than 404 is mapped like the other meeting calls.
            throw mapper.toMeetingException(e)
        }
    }

    override suspend fun endMeeting(meetingId: String) {
        try {
            // The info response supplies the id that the end call needs, so this lookup must run
            // first.
            val info = firebirdAuthenticatedApi.getMeetingInfo(meetingId)
            val action = 3
            firebirdAuthenticatedApi.endMeeting(meetingId, info.body().id, action)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
