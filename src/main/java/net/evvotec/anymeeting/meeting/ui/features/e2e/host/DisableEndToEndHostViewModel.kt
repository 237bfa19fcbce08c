/*
 * Backs a screen where the host can turn off end-to-end encryption, copy or share the current key,
 * or end the session. The key and enabled state come straight from the use case. User actions post
 * one-shot Event values for the view to observe. loading is set true when disabling starts and is
 * only reset in handleRequestError.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.host

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.ConferenceDataSource
import domain.DisableE2eeUseCase
import app.livedata3.Event
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.livedata.mapToMutable
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import net.evvotec.logger.Analytics

class DisableEndToEndHostViewModel(
    private val meetingSession: ConferenceDataSource,
    private val disableE2eeUseCase: DisableE2eeUseCase
) : ViewModel() {
    /**
     * Mirrors the session's request errors one-to-one; the identity mapping only exposes them as
     * MutableLiveData.
     */
    val requestError: MutableLiveData<Event<RequestError>> = meetingSession.getRequestErrors().mapToMutable { it }
    val errorMessageRes = MutableLiveData<Event<Int>>()
    val loading = MutableLiveData(false)
    val shareEvent = MutableLiveData<Event<String>>()
    val copyEvent = MutableLiveData<Event<String>>()

    val encryptionKey: LiveData<String> = disableE2eeUseCase.encryptionKey
    val endToEndEnabled: LiveData<Boolean> = disableE2eeUseCase.isEndToEndEncryptionEnabled

    fun disableE2ee() {
        loading.postValue(true)
        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared; the analytics
        // event is logged without waiting for it.
        viewModelScope.launch { disableE2eeUseCase.disable() }
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Disable on E2EE Info")
    }

    fun copyKey() {
        // Reads the key's latest value at tap time, which is null if none has been set yet.
        copyEvent.postEvent(encryptionKey.value)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Copy on E2EE Info")
    }

    fun handleRequestError(error: RequestError) {
        loading.postValue(false)
        // Only UNKNOWN errors show a message, the no-connection text; other types just stop
        // loading.
        when (error.type) {
            RequestError.Type.UNKNOWN ->
                errorMessageRes.value = Event(R.string.error_no_connection)
            else -> {}
        }
    }

    fun shareKey() {
        shareEvent.postEvent(encryptionKey.value)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Share on E2EE Info")
    }

    fun endSession() {
        meetingSession.endSession()
    }
}
