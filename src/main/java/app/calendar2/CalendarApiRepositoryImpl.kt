/*
 * Every call except getMeetingToken runs inside mapErrors, so only an HttpException is turned into
 * a meeting error and any other exception passes out unchanged. Sign-up, status and scheduling
 * calls go to calendarApi, while meeting lookups, ends and starts go to firebirdApi. Null fields
 * in API answers come back as null rather than as a failure.
 */
package app.calendar2

import app.calendar.CalendarConfirmSignUp
import app.text.MeetingParamsRequest
import calendar.model.CalendarSignUpConfirmation
import calendar.model.ConnectImpersonateRequest
import calendar.model.ScheduleMeetingRequest
import calendar.model.UserCalendarStatus
import meetingdata.ScheduledMeetingData
import meetings.MeetingMapper
import net.evvotec.anymeeting.calendar.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdAuthenticatedApi
import retrofit2.HttpException
import java.util.Calendar

/**
 * The calendar and host REST APIs as ProfileInteractor asks for them. The method names are the
 * interface's: connectCalendar ends a meeting, getCalendarStatusFor connects the impersonated
 * account, getMeetingToken reads the active meeting's code, listCalendarMeetings lists today's
 * scheduled meetings, updateCalendarSettings confirms a calendar sign-up and uploadAttachment
 * creates a meeting from parameters and returns its code. HTTP errors become MeetingMapper's
 * meeting errors.
 */
class CalendarApiRepositoryImpl(
    private val calendarApi: CalendarApi,
    private val firebirdApi: FirebirdAuthenticatedApi,
    private val mapper: MeetingMapper
) : CalendarApiRepository {

    override suspend fun connectCalendar(code: String) {
        // Ends the meeting: its session id comes from the meeting's details (action 3 = end).
        mapErrors {
            val info = firebirdApi.getMeetingInfo(code)
            // mapErrors is inline, so this return leaves connectCalendar itself: a meeting with no
            // session id gets no end call and raises no error.
            val sessionId = info.data?.sessionId ?: return
            firebirdApi.endMeeting(code, sessionId, 3)
        }
    }

    override suspend fun disconnectCalendar() {
        mapErrors { calendarApi.disconnectCalendar() }
    }

    override suspend fun getCalendarSignUpUrl(): String? = mapErrors { calendarApi.getCalendarSignUpUrl().url }

    override suspend fun getCalendarStatusFor(userId: String): UserCalendarStatus =
        mapErrors { calendarApi.connectImpersonateAccount(ConnectImpersonateRequest(userId)) }

    /**
     * Kept out of mapErrors so that a 404 can be caught first and returned as null; any other HTTP
     * code still goes through mapHttpError.
     */
    override suspend fun getMeetingToken(): String? {
        return try {
            firebirdApi.getActiveMeeting().data?.meetingCode
        } catch (e: HttpException) {
            // 404 means there is no active meeting
            if (e.code() == 404) null else throw mapper.mapHttpError(e)
        }
    }

    override suspend fun getUserCalendarStatus(): UserCalendarStatus = mapErrors { calendarApi.getUserCalendarStatus() }

    override suspend fun isImpersonateAccountExist(): Boolean = mapErrors { calendarApi.isImpersonateAccountExist() }

    /**
     * The window runs from local midnight to the next midnight: a call at 15:20 asks from
     * 00:00:00.000 that day to 00:00:00.000 the day after. Calendar.add rolls over month and year
     * ends.
     */
    override suspend fun listCalendarMeetings(): List<ScheduledMeetingData> {
        // MeetingMapper keeps only today's meetings, so today is what is asked for.
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // clone keeps start unchanged; calling add on the same object would move both ends.
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val meetings = mapErrors {
            firebirdApi.getScheduledMeetings(mapper.formatDate(start.time), mapper.formatDate(end.time)).data
        }
        // A null data gives an empty list, and meetings that toMeeting maps to null are dropped.
        return meetings.orEmpty().mapNotNull(mapper::toMeeting)
    }

    /**
     * toMeeting may give null, and that null is passed through.
     */
    override suspend fun scheduleMeeting(scheduleMeetingRequest: ScheduleMeetingRequest): ScheduledMeetingData? =
        mapErrors { mapper.toMeeting(calendarApi.scheduleMeeting(scheduleMeetingRequest)) }

    override suspend fun updateCalendarSettings(calendarConfirmSignUp: CalendarConfirmSignUp) {
        mapErrors {
            calendarApi.confirmSignUp(CalendarSignUpConfirmation(calendarConfirmSignUp.state, calendarConfirmSignUp.code))
        }
    }

    override suspend fun uploadAttachment(meetingParamsRequest: MeetingParamsRequest): String? =
        mapErrors { firebirdApi.meetingStartWithParams(meetingParamsRequest).data?.meetingCode }

    /**
     * Being inline lets call suspend and return from the enclosing method. The result of
     * mapHttpError is thrown, so the mapped error replaces the HttpException.
     */
    private inline fun <T> mapErrors(call: () -> T): T {
        try {
            return call()
        } catch (e: HttpException) {
            throw mapper.mapHttpError(e)
        }
    }
}
