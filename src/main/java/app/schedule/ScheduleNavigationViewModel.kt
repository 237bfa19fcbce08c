/*
 * Holds the form state for scheduling a new meeting and turns it into a calendar request. Setters
 * update private fields or LiveData and mark hasChanges, which decides whether back press asks to
 * discard or exits at once. scheduleMeeting does nothing while a title or password error is
 * flagged. Otherwise it builds a NewMeetingInfo from the current values and sends it through the
 * mapper and repository on viewModelScope, reporting loading, exit or error through LiveData. The
 * selected start is a single Calendar that the date and time setters change in place.
 */
package app.schedule

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calendar.CalendarException
import app.livedata3.Event
import app.livedata3.isTrue
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.meeting.calendar.CalendarFormatter
import app.meeting.calendar.MeetingUiMapper
import calendar.interactors.CalendarRepository
import kotlinx.coroutines.launch
import meetingdata.InvitedAttendee
import meetingdata.NewMeetingInfo
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.util.PasswordGenerator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ScheduleNavigationViewModel(
    private val meetingScheduler: CalendarRepository,
    private val labelProvider: MeetingUiMapper,
    private val formatter: CalendarFormatter
) : ViewModel() {
    //model data
    private var hasChanges = false
    private var passwordEnabled = false
    private var defaultTitle = ""
    private var title = ""
    private var password = ""
    // starts at the current time rounded up to the next interval boundary
    private val selectedDate = MutableLiveData<Calendar>(Calendar.getInstance().apply {
        // At 10:17 this adds 30 - 17 % 30 = 13 minutes, giving 10:30; at 10:40 it adds 20, giving
        // 11:00; at exactly 10:00 it adds a full 30.
        add(Calendar.MINUTE, (INTERVAL_MINUTES - get(Calendar.MINUTE) % INTERVAL_MINUTES))
    })

    //effects
    val datePickerEvent = MutableLiveData<Event<Boolean>>()
    val timePickerEvent = MutableLiveData<Event<Boolean>>()
    val discardPromptEvent = MutableLiveData<Event<Boolean>>()
    val exitEvent = MutableLiveData<Event<Boolean>>()
    val errorEvent = MutableLiveData<Event<Boolean>>()
    val loadingState = MutableLiveData<Boolean>()
    val dialogEvent = MutableLiveData<Event<AlertMessage>>()

    //fields
    val descriptionData = MutableLiveData<String>()
    val emailsData = MutableLiveData<List<String>>()
    val durationData = MutableLiveData<Int>(INTERVAL_MINUTES)
    val dateLabel =
        selectedDate.mapTo { SimpleDateFormat("EEE',' MMM d", Locale.US).format(it.time) }
    val timeLabel = selectedDate.mapTo { DateFormat.getTimeInstance(DateFormat.SHORT).format(it.time) }
    val passwordData = MutableLiveData<String>()

    val passwordErrorState = MutableLiveData<Boolean>()
    val titleErrorState = MutableLiveData<Boolean>()

    /**
     * A 10-character password of upper and lower case letters and digits is posted at creation, so
     * passwordData has a value before the password switch is touched.
     */
    init {
        passwordData.postValue(PasswordGenerator.generatePassword(hasUppercase = true, hasNumbers = true, hasLowercase = true, hasSpecial = false, length = PASSWORD_LENGTH))
    }

    fun scheduleMeeting() {
        // These flags come from setTitle and setPassword; the title flag is set only for titles
        // longer than 200 characters.
        if (titleErrorState.isTrue() || passwordErrorState.isTrue()) return
        // An empty title falls back to the one given through setDefaultTitle.
        val meetingTitle = if (title.isEmpty()) defaultTitle else title
        // Each attendee's display name is the text before the first @, or the whole string if it
        // has none.
        val invitedAttendees =
            emailsData.value?.map {
                InvitedAttendee(
                    it,
                    it.split(
                        "@"
                    ).firstOrNull() ?: it
                )
            } ?: listOf()
        val start = selectedDate.value?.run { formatter.formatCalendarDate(this) } ?: ""
        // The end is the start plus the duration: a 14:30 start with 45 minutes gives 15:15.
        // Without a duration 30 minutes are used, and without a date the current time is used.
        val end = Calendar.getInstance().apply {
            time = selectedDate.value?.time ?: Date()
            add(Calendar.MINUTE, durationData.value ?: INTERVAL_MINUTES)
        }.run { formatter.formatCalendarDate(this) }
        val description = descriptionData.value ?: ""
        // With the password switch off the meeting gets none; on, a typed password wins over the generated one.
        val requestInfo =
            NewMeetingInfo(meetingTitle, start, end, invitedAttendees, description, if (passwordEnabled) password.ifEmpty { passwordData.value ?: "" } else "")
        // Loading stays true until the call returns. A CalendarException posts an error event
        // instead of exit, and loading is cleared in both cases; only CalendarException is caught
        // here.
        viewModelScope.launch {
            try {
                loadingState.postValue(true)
                meetingScheduler.scheduleMeeting(labelProvider.buildMeetingRequest(requestInfo))
                exitEvent.postEvent(true)
            } catch (ex: CalendarException) {
                errorEvent.postEvent(true)
            }
            loadingState.postValue(false)
        }
    }

    fun setDescription(text: String) {
        descriptionData.postValue(text)
        hasChanges = true
    }

    /**
     * The comparison uses the last applied value, because postValue updates the LiveData later on
     * the main thread.
     */
    fun setEmails(emails: List<String>) {
        if (emailsData.value != emails) {
            hasChanges = true
        }
        emailsData.postValue(emails)
    }

    fun setTitle(title: String) {
        // Only a real change marks the form as dirty, but the error state is posted again on every
        // call.
        if (this.title != title) hasChanges = true
        this.title = title
        titleErrorState.postValue(!isTitleValid(title))
    }

    private fun isTitleValid(title: String) : Boolean {
        return title.length <= MAXIMUM_TITLE_LENGTH
    }

    fun setDate(time: Long) {
        val currentTime = selectedDate.value
        // The date picker gives the picked day as its UTC midnight, so the day is read in UTC.
        val newTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = time
        }
        // Only year, month and day are replaced, so the chosen hour and minute survive; the same
        // Calendar object is changed and then posted again.
        currentTime?.apply {
            set(YEAR, newTime.get(YEAR))
            set(MONTH, newTime.get(MONTH))
            set(DAY_OF_MONTH, newTime.get(DAY_OF_MONTH))
        }
        selectedDate.postValue(currentTime)
        hasChanges = true
    }

    fun setDefaultTitle(title: String) {
        defaultTitle = title
    }

    fun setDuration(duration: Int) {
        durationData.postValue(duration)
        hasChanges = true
    }

    fun setPassword(password: String) {
        if (this.password != password) {
            hasChanges = true
        }
        this.password = password
        passwordErrorState.postValue(!isPasswordValid(password))
    }

    /**
     * An empty password is accepted. Otherwise it needs 1 to 16 characters and at least one ASCII
     * letter or digit, so "ab!" passes and "!!!" fails.
     */
    private fun isPasswordValid(password: String) : Boolean {
        return if (password.isNotEmpty()) {
            password.length in MINIMUM_PASSWORD_LENGTH..MAXIMUM_PASSWORD_LENGTH && VALIDATOR_PASSWORD.containsMatchIn(password)
        } else {
            true
        }
    }

    /**
     * This is the same in-place edit as setDate; seconds and milliseconds keep their earlier
     * values.
     */
    fun setTime(hourOfDay: Int, minuteOfHour: Int) {
        val currentTime = selectedDate.value
        currentTime?.apply {
            set(HOUR_OF_DAY, hourOfDay)
            set(MINUTE, minuteOfHour)
        }
        selectedDate.postValue(currentTime)
        hasChanges = true
    }

    /**
     * If no date is set, hour and minute fall back to 0 and timeMillis falls back to the current
     * time.
     */
    val hour: Int
        get() = selectedDate.value?.get(HOUR_OF_DAY) ?: 0
    val timeMillis: Long
        get() = selectedDate.value?.timeInMillis ?: System.currentTimeMillis()
    val minute: Int
        get() = selectedDate.value?.get(MINUTE) ?: 0


    /**
     * Only the discard dialog id is handled, and any other id is ignored.
     */
    fun onDialogResult(dialogId : String) {
        when (dialogId) {
            DISCARD_SCHEDULE_DIALOG_ID -> exitEvent.postEvent(true)
        }
    }

    fun onBackPressed() {
        if (hasChanges) discardPromptEvent.postEvent(true) else exitEvent.postEvent(true)
    }

    fun openDatePicker() {
        datePickerEvent.postEvent(true)
    }

    fun openTimePicker() {
        timePickerEvent.postEvent(true)
    }

    fun showDiscardDialog() {
        // The message carries DISCARD_SCHEDULE_DIALOG_ID, the id that onDialogResult answers with
        // an exit event.
        dialogEvent.postEvent(AlertMessage(
            DISCARD_SCHEDULE_DIALOG_ID,
            R.style.AppDialogBase_RedNegativeButton,
            R.string.schedule_meeting_discard_warning_text,
            null,
            null,
            R.string.label_keep_editing,
            null,
            R.string.label_discard
        ))
    }

    fun setPasswordEnabled(enabled: Boolean) {
        // A fresh password is generated only when switching from off to on. Turning the switch off
        // keeps passwordData, but scheduleMeeting then sends no password.
        if (passwordEnabled != enabled && enabled) {
            val generatePassword = PasswordGenerator.generatePassword(hasUppercase = true, hasNumbers = true, hasLowercase = true, hasSpecial = false, length = PASSWORD_LENGTH)
            passwordData.postValue(generatePassword)
        }
        passwordEnabled = enabled
    }

    companion object {
        /**
         * This value is also the default duration and the step used to round the initial start
         * time.
         */
        private const val INTERVAL_MINUTES = 30
        private const val PASSWORD_LENGTH = 10
        private const val MINIMUM_PASSWORD_LENGTH = 1
        private const val MAXIMUM_PASSWORD_LENGTH = 16
        private const val MAXIMUM_TITLE_LENGTH = 200
        private const val DISCARD_SCHEDULE_DIALOG_ID = "dialog_discard_schedule"
        private val VALIDATOR_PASSWORD = Regex("[a-zA-Z0-9]")
    }
}
