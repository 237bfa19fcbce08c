/*
 * Holds the UI state for the screen that turns end-to-end encryption off. The key and enabled
 * state come from disableUseCase, and errorState mirrors the repository's event results. Screen
 * actions either launch confirmLeave in viewModelScope, post one-shot share or copy events
 * carrying the current key, or restart the meeting through the repository. Every action except
 * retry also logs an analytics event.
 */
package app.e2ee.host

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.livedata3.Event
import app.livedata3.mapMutable
import app.livedata3.postEvent
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.evvotec.logger.Analytics

class DisableEndToEndHostViewModel(
    private val repository: MeetingStateStore,
    private val disableUseCase: MeetingViewModel
) : ViewModel() {
    /**
     * Declared without an initializer, so the init block must assign it. It is an identity mapping
     * of repository.getEventResult().
     */
    val errorState: MutableLiveData<Event<MeetingErrorWithDetails>>

    val errorMessageId = MutableLiveData<Event<Int?>>()
    val loading: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>(false)
    val shareKeyEvent = MutableLiveData<Event<String?>>()
    val copyKeyEvent = MutableLiveData<Event<String?>>()
    val key = disableUseCase.getNameState()
    val endToEndEnabled = disableUseCase.isEndToEndEncryptionEnabled()

    init {
        errorState = repository.getEventResult().mapMutable { it }
    }

    fun disableE2EE() {
        // Loading is raised before confirmLeave is launched. In this class only onError lowers it
        // again.
        loading.postValue(true)
        viewModelScope.launch {
            disableUseCase.confirmLeave()
        }
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Disable on E2EE Info")
    }

    fun copyKey() {
        // key.value may be null if the key LiveData has no value yet, and the Event is then posted
        // with null.
        copyKeyEvent.postEvent(key.value)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Copy on E2EE Info")
    }

    fun onError(error: MeetingErrorWithDetails) {
        // Loading is cleared for every error type, but only type 7 produces a message; any other
        // type leaves errorMessageId unchanged.
        loading.postValue(false)
        when (error.type) {
            7 -> { // NO_CONNECTION
                // setValue delivers synchronously, unlike the postValue and postEvent calls
                // elsewhere, so this must run on the main thread.
                errorMessageId.setValue(Event<Int?>(R.string.error_no_connection))
            }

            else -> {}
        }
    }

    fun shareKey() {
        shareKeyEvent.postEvent(key.value)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Share on E2EE Info")
    }

    fun retry() {
        repository.startMeeting()
    }
}
