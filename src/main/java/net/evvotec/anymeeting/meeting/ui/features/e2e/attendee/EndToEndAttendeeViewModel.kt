/*
 * Backs the screen where an attendee types an end-to-end encryption key. submitKey rejects short
 * keys locally, and otherwise sets processing, locks input and passes the key to
 * repository.sendMessage. handleSubmitError undoes that state for a failed submission and sets
 * either invalidKey or a message. The fields are LiveData that a view observes, and
 * encryptionState feeds two repository sources into observers that are given this mediator.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import meeting.errors.MeetingErrorWithDetails
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.livedata3.Event
import app.livedata3.mapMutable
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.serverdata.newmeeting.R

class EndToEndAttendeeViewModel(
    private val meetingSession: MeetingStateStore,
    private val repository: MeetingViewModel
) : ViewModel() {

    /**
     * Mirrors the session's eventResult through an identity lambda, so values are passed on
     * unchanged.
     */
    val errors = meetingSession.eventResult.mapMutable { it }

    /**
     * Holds string resource ids wrapped in Event, for example R.string.error_no_internet for error
     * type 7.
     */
    val messages = MutableLiveData<Event<Int>>()

    val processing = MutableLiveData(false)

    val invalidKey = MutableLiveData(false)

    val inputEnabled = MutableLiveData(true)

    /**
     * Holds the latest submit coroutine so that a new submission can cancel it.
     */
    private var activeKeyJob: Job? = null

    val encryptionState = MediatorLiveData<Event<Boolean>>().apply {
        addSource(repository.hasValidEndToEndEncryptionKey(), MultiActionObserver(this as MediatorLiveData<Any?>, 0))
        addSource(repository.isEndToEndEncryptionEnabled(), LoginStateObserver(this as MediatorLiveData<Any?>, 0))
    }

    fun handleSubmitError(error: MeetingErrorWithDetails) {
        // Processing is cleared for every error type, but input stays locked for types other than
        // an invalid key (1) and no connection (7).
        processing.postValue(false)
        when (error.type) {
            1 -> { // the key did not validate (RequestError.Type.KEY_VALIDATION)
                inputEnabled.value = true
                invalidKey.value = true
            }
            7 -> { // no connection (RequestError.Type.UNKNOWN)
                inputEnabled.value = true
                invalidKey.value = false
                messages.value = Event(R.string.error_no_internet)
            }
            else -> Unit
        }
    }

    fun submitKey(key: String) {
        // Only the newest submission keeps running, and cancelling a job that has already finished
        // does nothing.
        activeKeyJob?.cancel()
        activeKeyJob = viewModelScope.launch {
            when {
                // For example, "abc" (3 < 4) only flags invalidKey and sends nothing, while "abcd"
                // goes on to sendMessage.
                key.length < MIN_KEY_LENGTH -> invalidKey.postValue(true)
                else -> {
                    // These stay set until handleSubmitError resets them, and input is unlocked
                    // only for error types 1 and 7.
                    processing.postValue(true)
                    inputEnabled.postValue(false)
                    repository.sendMessage(key)
                }
            }
        }
    }

    fun clearInvalidKey() {
        invalidKey.postValue(false)
    }

    fun leaveMeeting() {
        meetingSession.quitMeeting(false)
    }

    companion object {
        private const val MIN_KEY_LENGTH: Int = 4
    }
}
