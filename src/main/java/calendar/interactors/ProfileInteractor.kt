/*
 * Wraps the calendar API and auth repositories behind CalendarRepository and turns thrown failures
 * into MeetingError values. Each suspend call tries the API once. On failure, toCalendarError
 * classifies the exception, and the method then drops it, posts it or rethrows it as
 * CalendarException. Some calls post NOT_AUTHORIZED errors on errorLiveData, so observers of
 * getConnectionStatusLiveData can react to lost authorization. Calendar status lookups also save
 * the provider string in PrefsStorage under CALENDAR_PROVIDER.
 */
package calendar.interactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.calendar.CalendarConfirmSignUp
import app.calendar.CalendarException
import app.livedata3.Event
import app.livedata3.postEvent
import app.text.MeetingParamsRequest
import meetingdata.ScheduledMeetingData as Meeting
import calendar.model.ScheduleMeetingRequest
import calendar.model.UserCalendarStatus
import app.calendar2.AuthRepository
import app.calendar2.CalendarApiRepository
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType
import meeting.errors.MeetingHostException
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import user.info.UserInfo
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class ProfileInteractor(
    private val authRepository: AuthRepository,
    private val calendarApiRepository: CalendarApiRepository,
    private val prefsStorage: PrefsStorage
) : CalendarRepository {

    /**
     * Only notifyIfNotAuthorized posts here, so this stream carries NOT_AUTHORIZED errors alone.
     */
    private val errorLiveData = MutableLiveData<Event<MeetingError>>()
    /**
     * Stays unset until refreshCalendarToken succeeds, and a failed refresh keeps the previous
     * value.
     */
    private val activeMeetingLiveData = MutableLiveData<String?>()
    /**
     * Receives a true event after each successful scheduleMeeting. Nothing here posts false.
     */
    private val meetingScheduledLiveData = MutableLiveData<Event<Boolean>>()

    override fun getConnectionStatusLiveData(): MutableLiveData<Event<MeetingError>> = errorLiveData

    /**
     * Returns the active-meeting value posted by refreshCalendarToken.
     */
    override fun getAccountEmailLiveData(): LiveData<String?> = activeMeetingLiveData

    override fun getImpersonationLiveData(): MutableLiveData<Event<Boolean>> = meetingScheduledLiveData

    /**
     * Other error types are dropped, so NO_INTERNET, for example, never reaches errorLiveData.
     * Callers surface those errors by rethrowing them instead.
     */
    private fun notifyIfNotAuthorized(error: MeetingError) {
        if (error.type === MeetingErrorType.NOT_AUTHORIZED) {
            errorLiveData.postEvent(error)
        }
    }

    // Maps a failure to a meeting error; cancellation yields no error.
    private fun Exception.toCalendarError(): MeetingError? {
        // Prints every failure, cancellations included, before classifying it. A
        // MeetingHostException keeps its own error, an unreachable host maps to NO_INTERNET, and
        // anything else maps to SERVER_ERROR.
        printStackTrace()
        return when (this) {
            is CancellationException -> null
            is UnknownHostException -> MeetingError(MeetingErrorType.NO_INTERNET)
            is MeetingHostException -> this.meetingError
            else -> MeetingError(MeetingErrorType.SERVER_ERROR)
        }
    }

    /**
     * A null email skips the call and still returns true. Any failure returns false, and only
     * NOT_AUTHORIZED is also posted.
     */
    override suspend fun setImpersonation(email: String?): Boolean {
        return try {
            if (email != null) {
                calendarApiRepository.connectCalendar(email)
            }
            true
        } catch (ex: Exception) {
            val error = ex.toCalendarError()
            error?.let { notifyIfNotAuthorized(it) }
            false
        }
    }

    /**
     * A cancelled call yields an empty list. Any other failure is posted if it is NOT_AUTHORIZED
     * and then rethrown as CalendarException.
     */
    override suspend fun getCalendars(): List<Meeting> {
        return try {
            calendarApiRepository.listCalendarMeetings()
        } catch (ex: Exception) {
            ex.toCalendarError()?.let {
                notifyIfNotAuthorized(it)
                throw CalendarException(it)
            }
            return emptyList()
        }
    }

    /**
     * Same pattern as getCalendars: a cancelled call returns null instead of throwing, and
     * any other failure is rethrown as CalendarException after posting a NOT_AUTHORIZED event.
     */
    override suspend fun fetchCalendarEvents(params: MeetingParamsRequest): String? = try {
        calendarApiRepository.uploadAttachment(params)
    } catch (ex: Exception) {
        ex.toCalendarError()?.let {
            notifyIfNotAuthorized(it)
            throw CalendarException(it)
        }
        null
    }

    /**
     * Unlike the listing calls, failures here are rethrown without posting NOT_AUTHORIZED. A
     * cancellation is swallowed, so the call simply returns.
     */
    override suspend fun disconnectCalendar() {
        try {
            calendarApiRepository.disconnectCalendar()
        } catch (ex: Exception) {
            ex.toCalendarError()?.let {
                throw CalendarException(it)
            }
        }
    }

    /**
     * Same handling as disconnectCalendar: errors are rethrown, and a cancellation returns
     * normally.
     */
    override suspend fun linkCalendarAccount(confirmSignUp: CalendarConfirmSignUp) {
        try {
            calendarApiRepository.updateCalendarSettings(confirmSignUp)
        } catch (ex: Exception) {
            ex.toCalendarError()?.let {
                throw CalendarException(it)
            }
        }
    }

    /**
     * The provider is stored even when status stays null after a cancellation, so a cancelled call
     * writes a null provider.
     */
    override suspend fun fetchCalendarState(code: String?): UserCalendarStatus? {
        var status: UserCalendarStatus? = null
        try {
            status = calendarApiRepository.getCalendarStatusFor(code)
        } catch (ex: Exception) {
            ex.toCalendarError()?.let {
                throw CalendarException(it)
            }
        }
        storeCalendarProvider(status?.calendarProvider)
        return status
    }

    /**
     * Returns null on cancellation. Other failures are rethrown without the NOT_AUTHORIZED post.
     */
    override suspend fun getCalendarSignUpUrl(): String? = try {
        calendarApiRepository.getCalendarSignUpUrl()
    } catch (ex: Exception) {
        ex.toCalendarError()?.let {
            throw CalendarException(it)
        }
        null
    }

    /**
     * Never throws and never returns null, because any failure yields a default
     * UserCalendarStatus. A cancellation leaves the stored provider untouched, while other
     * failures clear it by storing null.
     */
    override suspend fun getUserCalendarStatus(): UserCalendarStatus? {
        return try {
            val status = calendarApiRepository.getUserCalendarStatus()
            storeCalendarProvider(status.calendarProvider)
            status
        } catch (ex: CancellationException) {
            UserCalendarStatus()
        } catch (ex: Exception) {
            ex.printStackTrace()
            storeCalendarProvider(null)
            UserCalendarStatus()
        }
    }

    /**
     * Nothing is caught here, so failures from getUserInfo propagate to the caller.
     */
    override suspend fun getCalendarProfile(): UserInfo? {
        return authRepository.getUserInfo(null)
    }

    override fun getCalendarSettings(): UserInfo? =
        authRepository.cachedUserInfo

    /**
     * Any exception, cancellation included, is reported as false, and no error is posted.
     */
    override suspend fun isImpersonateAccountExist(): Boolean {
        return try {
            calendarApiRepository.isImpersonateAccountExist()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Nothing is thrown: on failure the LiveData keeps its last value, and only a NOT_AUTHORIZED
     * error is forwarded.
     */
    override suspend fun refreshCalendarToken() {
        try {
            activeMeetingLiveData.postValue(calendarApiRepository.getMeetingToken())
        } catch (ex: Exception) {
            ex.toCalendarError()?.let { notifyIfNotAuthorized(it) }
        }
    }

    /**
     * The success event is posted only after the API returns, so a failed schedule posts nothing.
     * Errors are rethrown as in getCalendars, and a cancellation returns null.
     */
    override suspend fun scheduleMeeting(meetingRequest: ScheduleMeetingRequest): Meeting? {
        return try {
            val meeting = calendarApiRepository.scheduleMeeting(meetingRequest)
            meetingScheduledLiveData.postEvent(true)
            meeting
        } catch (ex: Exception) {
            ex.toCalendarError()?.let {
                notifyIfNotAuthorized(it)
                throw CalendarException(it)
            }
            null
        }
    }

    /**
     * Always writes under the fixed CALENDAR_PROVIDER key. Passing null is how the failure paths
     * above clear it.
     */
    private fun storeCalendarProvider(provider: String?) {
        prefsStorage.storeString(CALENDAR_PROVIDER, provider)
    }

    companion object {
        const val CALENDAR_PROVIDER = "PREF_CALENDAR_PROVIDER"
    }
}
