/*
 * Drives the host's dialog for turning on end-to-end encryption through the INFO, ENTER_KEY and
 * SUCCESS states. The primary button's action depends on the current dialogState: it moves from
 * info to key entry, launches the enable request, or emits a share event. dialogState also follows
 * the use case's encryption flag, switching to SUCCESS or asking the view to dismiss. Errors
 * passed to onRequestError update the loading, validity and message LiveData the view observes.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.host

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.ConferenceDataSource
import domain.DisableE2eeUseCase
import events.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.livedata.mapToMutable
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import net.evvotec.logger.Analytics

class EnableEndToEndHostViewModel(
    private val conferenceDataSource: ConferenceDataSource,
    private val disableE2eeUseCase: DisableE2eeUseCase,
) : ViewModel() {

    /**
     * Holds the running enable request, so that another Apply tap cancels it before launching a
     * new one.
     */
    private var enableJob: Job? = null

    /**
     * Re-exposes the conference source's request errors as mutable LiveData, with each value
     * passed through unchanged.
     */
    val requestError = conferenceDataSource.requestErrors().mapToMutable { it }
    val errorMessage = MutableLiveData<Event<Int>>()
    val dismissEvent = MutableLiveData<Event<Boolean>>()
    val isLoading = MutableLiveData(false)
    val keyHint = MutableLiveData(
        StringResourceWrapper(R.string.dialog_e2ee_enter_key_symbols_hint)
    )
    val isKeyValid = MutableLiveData(true)
    val isEnableComplete = MutableLiveData(false)
    val sharedKey = MutableLiveData<Event<String>>()
    val copiedKey = MutableLiveData<Event<String>>()
    /**
     * Dismisses when encryption turns on without a valid key, or when it turns off while SUCCESS
     * is shown; turning off in any other state leaves the dialog open.
     */
    val dialogState = MediatorLiveData<DialogState>().apply {
        addSource(disableE2eeUseCase.isEndToEndEncryptionEnabled()) {
            if (it) {
                // Reads only the current key-validity value, and a null value counts as invalid.
                if (disableE2eeUseCase.hasValidEndToEndEncryptionKey().value == true) {
                    postValue(DialogState.SUCCESS)
                    isEnableComplete.postValue(false)
                } else {
                    postEvent(dismissEvent, true)
                }
            } else {
                when (value ?: DialogState.INFO) {
                    DialogState.SUCCESS -> {
                        postEvent(dismissEvent, true)
                    }

                    else -> {
                    }
                }
            }
        }
        // Sets the initial state after the source is registered, and postValue applies it on the
        // main thread later.
        postValue(DialogState.INFO)
    }

    fun onCopyKey(key: String) {
        postEvent(copiedKey, key)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Copy on E2EE Modal Enabled")
    }

    fun onPrimaryButtonClick(key: String) {
        // A null state, as before the posted INFO value lands, is handled as INFO.
        when (dialogState.value ?: DialogState.INFO) {
            DialogState.INFO -> {
                dialogState.postValue(DialogState.ENTER_KEY)
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Enable on E2EE Modal Enable Info")
            }

            DialogState.ENTER_KEY -> {
                enableJob?.cancel()
                enableJob = viewModelScope.launch {
                    // Keys shorter than four characters are rejected without a request
                    if (key.length < 4) {
                        isLoading.postValue(true)
                    } else {
                        isKeyValid.postValue(false)
                        disableE2eeUseCase.enableEndToEndEncryption(key)
                        isEnableComplete.postValue(true)
                    }
                }
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Apply on E2EE Modal Create Key")
            }

            DialogState.SUCCESS -> {
                // In SUCCESS the key argument is forwarded unchanged as a one-shot share event.
                postEvent(sharedKey, key)
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Share on E2EE Modal Enabled")

            }

            else -> {
            }
        }
    }

    /**
     * Resets completion first. The two handled types assign with value rather than postValue, so
     * this must run on the main thread; any other type only resets completion.
     */
    fun onRequestError(error: RequestError) {
        isEnableComplete.postValue(false)
        when (error.type) {
            RequestError.Type.KEY_VALIDATION -> {
                isKeyValid.value = true
                isLoading.value = true
            }
            RequestError.Type.UNKNOWN -> {
                isKeyValid.value = true
                isLoading.value = false
                errorMessage.value = Event(R.string.error_no_connection)
            }

            else -> {
            }
        }
    }

    /**
     * Posts rather than sets, so it can be called from any thread.
     */
    fun hideLoading() {
        isLoading.postValue(false)
    }
}
