/*
 * Implements the attendee repository by sending each call to the calendar API repository and
 * turning failures into MeetingError values. Most failures are rethrown to callers as
 * CalendarException, while cancellation returns null, an empty list or false. Errors of type
 * NOT_AUTHORIZED are also posted to errorEvents so observers can react. Successful schedule, fetch
 * and active-meeting calls also save results through the database repository, refresh widgets or
 * post LiveData values. Calendar status calls store the calendar provider in preferences.
 */
package net.evvotec.anymeeting.calendar.domain.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import e6.MeetingScheduleRequest
import e6.UserCalendarStatus
import g6.MeetingParams
import n6.AttendeeRepository
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import net.evvotec.anymeeting.calendar.domain.model.calendar.CalendarException
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.calendar.domain.model.conference.HistoryMeeting
import net.evvotec.anymeeting.calendar.domain.model.conference.MeetingItem
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import net.evvotec.anymeeting.calendar.ui.model.MeetingDetails
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingHostException
import o6.CalendarAuthInfo
import p6.CalendarSignUpRequest
import p6.HistoryQuery
import p6.MeetingIdentifier
import p6.MeetingTimeRange
import q6.AuthRepository
import q6.CalendarApiRepository
import q6.CalendarDbRepository
import q6.WidgetRepository
import app.livedata3.Event

class ProfileInteractor(
    private val authRepository: AuthRepository,
    private val calendarApiRepository: CalendarApiRepository,
    private val dbRepository: CalendarDbRepository,
    private val widgetRepository: WidgetRepository,
    private val prefsStorage: PrefsStorage,
    private val tokenProvider: ITokenProvider,
) : AttendeeRepository {

    /**
     * Gets an event only for NOT_AUTHORIZED errors, through notifyIfNotAuthorized; other failures
     * reach callers only as a thrown CalendarException.
     */
    override val errorEvents = MutableLiveData<Event<MeetingError?>>()

    /**
     * Posted with true after each successful scheduleMeeting call; nothing in this class posts
     * false.
     */
    override val meetingScheduled = MutableLiveData<Event<Boolean>>()

    /**
     * Backs getActiveMeetingCode; checkActiveMeeting sets it to the fetched code, or to null when
     * the server returns none.
     */
    private val mutableActiveMeetingCode = MutableLiveData<String>()

    private fun notifyIfNotAuthorized(error: MeetingError) {
        if (error.type == MeetingError.Type.NOT_AUTHORIZED) {
            errorEvents.postEvent(error)
        }
    }

    override suspend fun createNewMeetingWithParamsCode(params: MeetingParams): String? = try {
        calendarApiRepository.createMeeting(params)
    } catch (ex: Exception) {
        // A mapped error is rethrown, so the null below is reached only when toMeetingError
        // returns null, which happens only for a CancellationException.
        toMeetingError(ex)?.let {
            notifyIfNotAuthorized(it)
            throw CalendarException(it)
        }

        null
    }

    /**
     * History items are resolved through the API, scheduled meetings give null, and any other
     * MeetingItem subtype is rejected as a wrong meeting code.
     */
    override suspend fun getMeetingIdentifier(item: MeetingItem): MeetingIdentifier? = when (item) {
        is HistoryMeeting -> calendarApiRepository.fetchMeetingIdentifier(item)
        is ScheduledMeeting -> null
        else -> throw CalendarException(MeetingError(MeetingError.Type.WRONG_MEETING_CODE))
    }

    /**
     * A null details or a history meeting forces a server fetch by code, and a missing code fails
     * with WRONG_MEETING_CODE; otherwise the attendees already held in details are returned
     * without a request.
     */
    override suspend fun getAttendees(details: MeetingDetails?): Collection<AttendeeInfo> = when {
        details == null || details.isHistoryMeeting -> {
            details?.code?.let {
                calendarApiRepository.fetchAttendees(it)
            } ?: throw CalendarException(MeetingError(MeetingError.Type.WRONG_MEETING_CODE))
        }
        else -> details.attendees
    }

    override suspend fun connectImpersonateAccount(code: String): UserCalendarStatus? = try {
        calendarApiRepository.connectImpersonateAccount(code)
    } catch (ex: Exception) {
        toMeetingError(ex)?.let {
            throw CalendarException(it)
        }

        null
    }.also {
        storeCalendarProvider(it?.calendarProvider)
    }

    override suspend fun createLocalMeeting(title: String, code: String): ScheduledMeeting = dbRepository.createLocalMeeting(title, code)

    override suspend fun scheduleMeeting(request: MeetingScheduleRequest): ScheduledMeeting? = try {
        // The event and the widget refresh happen only when the API call returns without throwing;
        // any failure skips both.
        calendarApiRepository.scheduleMeeting(request).also {
            meetingScheduled.postEvent(true)
            widgetRepository.updateWidgets(true)
        }
    } catch (ex: Exception) {
        toMeetingError(ex)?.let {
            notifyIfNotAuthorized(it)
            throw CalendarException(it)
        }

        null
    }

    override fun getAuthInfo(): CalendarAuthInfo = authRepository.getAuthInfo()

    override suspend fun getCalendarAuthInfo(): CalendarAuthInfo {
        // A null token makes the flag false, as does any token type other than the literal scope.
        val isFirebird = tokenProvider.getRefreshedApiToken()?.tokenType == "scope.firebird"
        return authRepository.getCalendarAuthInfo(isFirebird)
    }

    override suspend fun getCalendarSignUpUrl(): String? = try {
        calendarApiRepository.getCalendarSignUpUrl()
    } catch (ex: Exception) {
        toMeetingError(ex)?.let {
            throw CalendarException(it)
        }

        null
    }

    override suspend fun confirmCalendarSignUp(request: CalendarSignUpRequest) {
        try {
            calendarApiRepository.confirmCalendarSignUp(request)
        } catch (ex: Exception) {
            toMeetingError(ex)?.let {
                throw CalendarException(it)
            }
        }
    }

    override suspend fun disconnectCalendar() {
        try {
            calendarApiRepository.disconnectCalendar()
        } catch (ex: Exception) {
            toMeetingError(ex)?.let {
                throw CalendarException(it)
            }
        }
    }

    override suspend fun getUserCalendarStatus(): UserCalendarStatus? = try {
        calendarApiRepository.getUserCalendarStatus().also {
            storeCalendarProvider(it.calendarProvider)
        }
    } catch (ex: CancellationException) {
        null
    } catch (ex: Exception) {
        // Any other failure stores a null provider and returns a default UserCalendarStatus
        // instead of throwing, so this method never rethrows.
        ex.printStackTrace()
        storeCalendarProvider(null)
        UserCalendarStatus()
    }

    override suspend fun getScheduledMeetings(timeRange: MeetingTimeRange): List<ScheduledMeeting> = try {
        calendarApiRepository.fetchScheduledMeetings(timeRange).also {
            // The fetched list is cached together with the start and end time values of the
            // requested range before the widgets are refreshed.
            dbRepository.storeScheduledMeetings(it, timeRange.startTime.time, timeRange.endTime.time)
            widgetRepository.updateWidgets(false)
        }
    } catch (ex: Exception) {
        toMeetingError(ex)?.let {
            notifyIfNotAuthorized(it)
            throw CalendarException(it)
        }

        // Reached only on cancellation, because every other mapped error is rethrown above.
        emptyList()
    }

    override suspend fun getMeetingsHistory(query: HistoryQuery): List<HistoryMeeting> = try {
        calendarApiRepository.getMeetingsHistory(query)
    } catch (ex: Exception) {
        toMeetingError(ex)?.let {
            notifyIfNotAuthorized(it)
            throw CalendarException(it)
        }

        emptyList()
    }

    /**
     * Any exception, cancellation included, is reported as false.
     */
    override suspend fun isImpersonateAccountExist(): Boolean = try {
        calendarApiRepository.isImpersonateAccountExist()
    } catch (ex: Exception) {
        false
    }

    override fun getActiveMeetingCode(): LiveData<String> = mutableActiveMeetingCode

    override suspend fun checkActiveMeeting() {
        try {
            // Saving the code and refreshing widgets happen only for a non-null code; a null
            // result only clears the LiveData.
            calendarApiRepository.fetchActiveMeetingCode()?.let {
                dbRepository.saveActiveMeetingCode(it)
                widgetRepository.updateWidgets(false)

                mutableActiveMeetingCode.postValue(it)
            } ?: mutableActiveMeetingCode.postValue(null)
        } catch (ex: Exception) {
            // Failures are not rethrown. Only NOT_AUTHORIZED is surfaced via errorEvents, and the
            // LiveData keeps its previous value.
            toMeetingError(ex)?.let { notifyIfNotAuthorized(it) }
        }
    }

    /**
     * A null code counts as success with no request. False means the end call threw, cancellation
     * included.
     */
    override suspend fun endMeeting(meetingCode: String?): Boolean = if (meetingCode == null) {
        true
    } else try {
        calendarApiRepository.endMeeting(meetingCode)
        true
    } catch (ex: Exception) {
        toMeetingError(ex)?.let { notifyIfNotAuthorized(it) }
        false
    }

    // Cancellation is not reported as an error, so it maps to null.
    private fun toMeetingError(exception: Exception): MeetingError? {
        // Logs every exception passed in, cancellation included, before mapping it.
        exception.printStackTrace()

        // For example, an UnknownHostException becomes NO_INTERNET, a MeetingHostException keeps
        // its own error, and any other exception becomes SERVER_ERROR.
        return when (exception) {
            is CancellationException -> null
            is UnknownHostException -> MeetingError(MeetingError.Type.NO_INTERNET)
            is MeetingHostException -> exception.meetingError
            else -> MeetingError(MeetingError.Type.SERVER_ERROR)
        }
    }

    /**
     * Shared by connectImpersonateAccount and getUserCalendarStatus, which both write the same
     * preference key.
     */
    private fun storeCalendarProvider(value: String?) {
        prefsStorage.storeString("PREF_CALENDAR_PROVIDER", value)
    }
}
