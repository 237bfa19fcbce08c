/*
 * Backs a meeting-scheduling screen: it holds the chosen start date and time, duration, title,
 * description, invitee emails and access code, and reports UI actions as one-shot Event values.
 * The setters update this state, validate the title and access code, and set a dirty flag. That
 * flag decides whether closing the screen asks for a discard prompt or exits directly.
 * scheduleMeeting reads the state into ScheduleMeetingParams, converts it with CalendarHelper and
 * sends it to AttendeeRepository in a coroutine. It then posts success, exit or error events and
 * toggles loading around the call.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch
import n6.AttendeeRepository
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.domain.model.calendar.CalendarException
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.util.PasswordGenerator
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.postEvent
import app.livedata3.Event
import x6.EmailAddress
import x6.ScheduleMeetingParams
import y6.CalendarFormatter
import y6.CalendarHelper

class ScheduleNavigationViewModel(
    private val calendarApi: AttendeeRepository,
    private val resourceProvider: CalendarHelper,
    private val calendarFormatter: CalendarFormatter
) : ViewModel() {

    val backEvent = MutableLiveData<Event<Boolean>>()
    val doneEvent = MutableLiveData<Event<Boolean>>()
    val discardPromptEvent = MutableLiveData<Event<Boolean>>()
    val exitEvent = MutableLiveData<Event<Boolean>>()
    val meetingScheduledEvent = MutableLiveData<Event<ScheduledMeeting>>()
    val meetingErrorEvent = MutableLiveData<Event<Boolean>>()
    val loading = MutableLiveData<Boolean>()
    val alertEvent = MutableLiveData<Event<AlertMessage>>()
    val description = MutableLiveData<String>()
    val emails = MutableLiveData<List<String>>()
    val durationMinutes = MutableLiveData(30)
    val dateText: LiveData<String>
    val timeText: LiveData<String>
    val password = MutableLiveData<String>()
    val accessCodeInvalid = MutableLiveData<Boolean>()
    val titleTooLong = MutableLiveData<Boolean>()

    private val selectedDateTime: MutableLiveData<Calendar>
    /**
     * Set by the editing setters so onCloseRequested can tell whether there is anything to lose;
     * setDefaultTitle and setPasswordEnabled leave it untouched.
     */
    private var dirty: Boolean = false
    /**
     * Starts false, so the first setPasswordEnabled(true) always generates a new password,
     * replacing the one made in init.
     */
    private var passwordEnabled = false
    private var defaultTitle = ""
    private var title = ""
    /**
     * A non-empty access code takes priority over the generated password when scheduling with a
     * password enabled.
     */
    private var accessCode = ""

    init {
        // Start at the next half hour
        val calendar = Calendar.getInstance()
        // Rounds up to the next half-hour boundary: at 10:07 the minute remainder is 7, so 23
        // minutes are added to reach 10:30. At exactly 10:30 the remainder is 0, so a full 30
        // minutes are added, giving 11:00.
        calendar.add(Calendar.MINUTE, 30 - calendar.get(Calendar.MINUTE) % 30)
        selectedDateTime = MutableLiveData(calendar)

        dateText = selectedDateTime.map2 { calendar ->
            with(calendarFormatter) {
                val dateString: String
                // Uses a fixed US-English pattern of weekday abbreviation, comma, month
                // abbreviation and day number in the device time zone, whatever the device locale.
                dateString = SimpleDateFormat("EEE',' MMM d", Locale.US).apply {
                    timeZone = TimeZone.getDefault()
                }.format(calendar.time)
                dateString
            }
        }
        timeText = selectedDateTime.map2 { calendar ->
            with(calendarFormatter) {
                val timeString: String
                // Unlike the date, the time uses the device's default locale in short style, so
                // 12- or 24-hour output follows the device settings.
                timeString = DateFormat
                    .getTimeInstance(DateFormat.SHORT)
                    .format(calendar.time)
                timeString
            }
        }
        val newPassword =
            PasswordGenerator.generatePassword(true, true, true, false, 10)
        password.postValue(newPassword)
    }

    fun getHour(): Int {
        return selectedDateTime.value?.get(Calendar.HOUR_OF_DAY) ?: 0
    }

    fun getSelectedTimeMillis(): Long {
        return selectedDateTime.value?.timeInMillis ?: System.currentTimeMillis()
    }

    fun getMinute(): Int {
        return selectedDateTime.value?.get(Calendar.MINUTE) ?: 0
    }

    fun setPasswordEnabled(_passwordEnabled: Boolean) {
        // A new password is generated only on a false-to-true transition, so repeated enable calls
        // keep the current password.
        if (passwordEnabled != _passwordEnabled && _passwordEnabled) {
            val newPassword = PasswordGenerator.generatePassword(
                true,
                true,
                true,
                false,
                10
            )
            password.postValue(newPassword)
        }
        passwordEnabled = _passwordEnabled
    }

    fun onBackClicked() {
        backEvent.postEvent(true)
    }

    fun onDoneClicked() {
        doneEvent.postEvent(true)
    }

    fun scheduleMeeting() {
        // Validation flags come from setTitle and setAccessCode; if either is currently true,
        // nothing is sent and no event is posted.
        if (titleTooLong.getBooleanOrFalse() || accessCodeInvalid.getBooleanOrFalse())
            return
        // An empty title falls back to whatever setDefaultTitle stored last.
        val title = if (title.isEmpty()) defaultTitle else title
        val start = selectedDateTime.value?.let { calendarFormatter.format(it) } ?: ""
        val endCalendar = Calendar.getInstance()
        val startDate = selectedDateTime.value?.time ?: Date()
        endCalendar.time = startDate
        // The end is the start plus the duration: a 14:30 start with 45 minutes gives 15:15, and
        // 30 minutes is used if no duration is set.
        val duration = durationMinutes.value ?: 30
        endCalendar.add(Calendar.MINUTE, duration)
        val end = calendarFormatter.format(endCalendar)
        val emails = emails.value?.map {
            EmailAddress(
                email = it,
                name = it.split("@").firstOrNull() ?: it
            )
        } ?: emptyList()

        val description = description.value ?: ""
        val password =
            if (passwordEnabled)
                // When a password is enabled, a user-entered access code wins; otherwise the
                // generated password is sent. When disabled, an empty string is sent.
                accessCode.ifEmpty { password.value ?: "" }
            else ""
        val scheduleMeetingParams = ScheduleMeetingParams(
            title, start, end, emails, description, password
        )
        // On success the scheduled-meeting event is posted before the exit event. Only
        // CalendarException is caught, and it maps to meetingErrorEvent; in both of these paths
        // loading is reset afterwards.
        viewModelScope.launch {
            try {
                loading.postValue(true)
                val body = resourceProvider.toScheduleRequest(scheduleMeetingParams)
                val meeting = calendarApi.scheduleMeeting(body)
                meetingScheduledEvent.postEvent(meeting)
                exitEvent.postEvent(true)
            } catch (e: CalendarException) {
                meetingErrorEvent.postEvent(true)
            }
            loading.postValue(false)
        }
    }

    fun setDescription(text: String) {
        this.description.postValue(text)
        dirty = true
    }

    fun setEmails(emails: List<String>) {
        // Only a changed list marks the form dirty, so re-posting the same emails does not trigger
        // the discard prompt.
        if (this.emails.value != emails) {
            dirty = true
        }
        this.emails.postValue(emails)
    }

    fun setDate(timeMillis: Long) {
        val currentValue = selectedDateTime.value
        val newDateValue = Calendar.getInstance()
        newDateValue.timeInMillis = timeMillis

        // Only year, month and day are copied from the picked millis, keeping the previously
        // chosen hour and minute on the same Calendar object.
        currentValue?.apply {
            set(Calendar.YEAR, newDateValue[Calendar.YEAR])
            set(Calendar.MONTH, newDateValue[Calendar.MONTH])
            set(Calendar.DAY_OF_MONTH, newDateValue[Calendar.DAY_OF_MONTH])
        }

        selectedDateTime.postValue(currentValue)
        dirty = true
    }

    fun setDefaultTitle(title: String) {
        defaultTitle = title
    }

    fun setDuration(minutes: Int) {
        durationMinutes.postValue(minutes)
        dirty = true
    }

    fun setAccessCode(code: String) {
        if (accessCode != code) {
            dirty = true
        }
        accessCode = code
        val isValid = if (code.isEmpty()) {
            true
        } else {
            // A non-empty code must be 1 to 16 ASCII letters or digits: "abc-1" fails on the
            // hyphen, and a 17-character code fails on length.
            code.length in 1..16 && code.matches(Regex("[a-zA-Z0-9]+"))
        }
        accessCodeInvalid.postValue(!isValid)
    }

    fun setTitle(title: String) {
        if (this.title != title) {
            dirty = true
        }
        this.title = title
        // A title of 200 characters passes and 201 fails; an empty title is valid and is replaced
        // by the default when scheduling.
        val isValid = title.length <= 200
        titleTooLong.postValue(!isValid)
    }

    fun setTime(hour: Int, minute: Int) {
        // Both fields are set on the existing Calendar object, which is then re-posted so dateText
        // and timeText recompute.
        selectedDateTime.value?.set(Calendar.HOUR_OF_DAY, hour)
        selectedDateTime.value?.set(Calendar.MINUTE, minute)
        selectedDateTime.postValue(selectedDateTime.value)
        dirty = true
    }

    fun onCloseRequested() {
        // The dialog id posted by showDiscardDialog is the same string that onDialogResult checks
        // before posting exitEvent.
        if (dirty) discardPromptEvent.postEvent(true)
        else exitEvent.postEvent(true)
    }

    fun showDiscardDialog() {
        alertEvent.postEvent(
            AlertMessage(
                dialogId = "dialog_discard_schedule",
                theme = R.style.AppDialogBase_RedNegativeButton,
                titleResId = R.string.schedule_meeting_discard_warning_text,
                negativeButtonResId = R.string.label_keep_editing,
                positiveButtonResId = R.string.label_discard
            )
        )
    }

    fun onDialogResult(dialogId: String) {
        if (dialogId == "dialog_discard_schedule") {
            exitEvent.postEvent(true)
        }
    }
}
