/*
 * Drives a calendar settings screen: it loads account data when created, connects a calendar or
 * fetches a sign-up link, asks for confirmation before disconnecting, and refreshes the calendar
 * status. Results reach the view through LiveData, with Event wrappers for one-shot toasts, alerts
 * and the sign-up URL, and plain flags for loading and not-connected state. The stored calendar
 * status is the shared state: onCalendarClick reads it to choose between connecting and
 * disconnecting, and while it is null a click always takes the connect path.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calendar.CalendarException
import app.livedata2.MergedStateLiveData
import app.livedata3.Event
import app.livedata3.postEvent
import app.livedata3.wrapEvent
import app.meeting.calendar.CalendarProviderLabels
import app.meeting.calendar.MeetingUiMapper
import calendar.interactors.CalendarRepository
import calendar.model.UserCalendarStatus
import kotlinx.coroutines.launch
import livedata.CombinedLiveData
import meeting.errors.MeetingError
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.logger.Analytics
import user.info.UserInfo

class SettingsCalendarViewModel(
    private val repository: CalendarRepository,
    private val resources: MeetingUiMapper,
    private val calendarManager: CalendarProviderLabels
) : ViewModel() {

    /**
     * Stays null until updateCalendarInfo or a connect attempt posts a status.
     */
    private val calendarInfoLiveData = MutableLiveData<UserCalendarStatus?>()

    private val accountLiveData = MutableLiveData<UserInfo>()

    val alertEvent = MutableLiveData<Event<AlertMessage>>()
    val signUpUrlEvent = MutableLiveData<Event<String>>()
    /**
     * Built over accountLiveData and exposed only through getCalendarStateHolder.
     */
    private val calendarStateHolder = CombinedLiveData(accountLiveData)

    val notConnectedLiveData = MutableLiveData(false)
    /**
     * Combines the provider labels with the stored status, and disconnectCalendar switches it
     * active for the duration of the call.
     */
    val syncController = MergedStateLiveData(calendarManager, calendarInfoLiveData)
    val loadingLiveData = MutableLiveData(false)
    val toastEvent = MutableLiveData<Event<Int>>()
    init {
        // Settings are posted synchronously first, so the account holder gets a value before the
        // suspend profile call. The profile then replaces them only if that call succeeds.
        accountLiveData.postValue(repository.getCalendarSettings())
        viewModelScope.launch {
            // A failed profile refresh is ignored
            runCatching { accountLiveData.postValue(repository.getCalendarProfile()) }
        }
    }

    /**
     * Only a CalendarException of type NO_INTERNET becomes a toast. Any other exception, including
     * other CalendarException types, shows the generic unknown-error alert.
     */
    private fun handleCalendarError(e: Exception) =
        if (e is CalendarException && e.error.type == MeetingError.MeetingErrorType.NO_INTERNET)
            toastEvent.postValue(R.string.error_no_internet.wrapEvent()) else alertEvent.postEvent(resources.unknownErrorAlert())


    fun onCalendarClick() {
        // postValue applies on the main thread later, so this value can still lag behind a status
        // posted just before.
        val calendarInfo = calendarInfoLiveData.value
        when (calendarInfo?.calendarProvider) {
            null -> {
                Analytics.logEvent("Mobile App - Settings - Tap Connect Calendar")
                viewModelScope.launch {
                    loadingLiveData.postValue(true)
                    try {
                        // With an impersonate account, the calendar state is fetched for the
                        // profile's email. Otherwise a sign-up URL is requested.
                        if (repository.isImpersonateAccountExist()) {
                            val profile = repository.getCalendarProfile()

                            val calendarState = repository.fetchCalendarState(profile.email)
                            calendarInfoLiveData.postValue(calendarState)
                            // The connected toast is shown only when the fetched state actually
                            // names a provider.
                            if (calendarState?.calendarProvider != null) {
                                toastEvent.postValue(R.string.toast_calendar_connected.wrapEvent())
                            }
                        } else {
                            // A null URL posts no event.
                            repository.getCalendarSignUpUrl()?.run { signUpUrlEvent.postValue(wrapEvent()) }
                        }
                    } catch (e: Exception) {
                        handleCalendarError(e)
                    }
                    // Placed after the try/catch, so loading is cleared after both success and a
                    // handled error.
                    loadingLiveData.postValue(false)
                }
            }

            else -> alertEvent.postEvent(
                AlertMessage(
                    id = "dialog_disconnect_calendar",
                    style = R.style.AppDialogBase_RedPositiveButton,
                    messageId = R.string.dialog_disconnect_calendar_message,
                    titleId = R.string.dialog_disconnect_calendar_title,
                    acceptButtonId = R.string.dialog_disconnect_calendar_disconnect_button,
                    cancelButtonId = android.R.string.cancel
                )
            )
        }
    }

    fun disconnectCalendar(id: String) {
        // Acts only on the id carried by the disconnect alert that onCalendarClick posts; any
        // other id is ignored.
        when (id) {
            "dialog_disconnect_calendar" -> {
                Analytics.logEvent("Mobile App - Settings - Tap Disconnect Calendar")
                viewModelScope.launch {
                    notConnectedLiveData.postValue(true)
                    syncController.setActive(true)
                    try {
                        repository.disconnectCalendar()
                        // Replaces the stored status with a default-constructed one once the
                        // repository disconnect has succeeded.
                        calendarInfoLiveData.postValue(UserCalendarStatus())
                        toastEvent.postValue(R.string.toast_calendar_disconnected.wrapEvent())
                    } catch (e: CalendarException) {
                        handleCalendarError(e)
                    }
                    syncController.setActive(false)
                    notConnectedLiveData.postValue(false)
                }
            }
        }

    }

    fun getCalendarStateHolder() = calendarStateHolder

    fun updateCalendarInfo() {
        viewModelScope.launch {
            // Set to true only when no status has been loaded yet, then cleared once the fetched
            // status is posted.
            notConnectedLiveData.postValue(calendarInfoLiveData.value == null)
            repository.getUserCalendarStatus().apply {
                calendarInfoLiveData.postValue(this)
            }
            notConnectedLiveData.postValue(false)
        }
    }
}
