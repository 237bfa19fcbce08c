/*
 * Runs a host dialog for turning on end-to-end encryption through three states held in state:
 * INFO, ENTER_KEY and SUCCESS. The primary action moves INFO to ENTER_KEY, sends the key to
 * e2eeRepository.joinMeeting while in ENTER_KEY, and posts a share event in SUCCESS. The state
 * mediator follows isEndToEndEncryptionEnabled, so turning encryption on with a valid key moves to
 * SUCCESS and clears busy, and other outcomes post close events. onError resets the input flags
 * for the error types it handles.
 */
package app.e2ee.host

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.livedata3.Event
import app.livedata3.mapMutable
import app.livedata3.postEvent
import app.text2.ResourceText
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.evvotec.logger.Analytics

class EnableEndToEndHostViewModel(
    private val repository: MeetingStateStore,
    private val e2eeRepository: MeetingViewModel
) : ViewModel() {
    /**
     * Forwards repository.eventResult unchanged, because mapMutable is given the identity mapping.
     */
    val errorEvents: MutableLiveData<Event<MeetingErrorWithDetails>> =
        repository.eventResult.mapMutable { it }
    val errorMessageRes = MutableLiveData<Event<Int>>()
    val closeEvents = MutableLiveData<Event<Boolean>>()
    val progressVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    val hintState: MutableLiveData<ResourceText> =
        MutableLiveData(ResourceText(R.string.dialog_e2ee_enter_key_symbols_hint))
    val inputEnabled: MutableLiveData<Boolean> = MutableLiveData(true)
    val busy: MutableLiveData<Boolean> = MutableLiveData(false)
    val shareEvents = MutableLiveData<Event<String>>()
    val copyEvents = MutableLiveData<Event<String>>()
    val state = MediatorLiveData<E2eeHostState>()
    /**
     * Holds the latest key submission, so a new Apply tap cancels the previous launch before
     * starting another.
     */
    private var currentJob: Job? = null

    init {
        // MediatorLiveData only forwards the source while state has an active observer, so
        // encryption changes are handled only while the dialog observes state.
        state.addSource(e2eeRepository.isEndToEndEncryptionEnabled) {
            onEncryptionStateChanged(it)
        }
        // Posted, not set, so state.value stays null until the main thread runs it; the ?: INFO
        // fallbacks below cover that gap.
        state.postValue(E2eeHostState.INFO)
    }

    /**
     * Uses setValue, so it must run on the main thread; busy is always cleared, and types other
     * than 1 and 7 leave the other flags as they are.
     */
    fun onError(error: MeetingErrorWithDetails) {
        busy.postValue(false)
        when (error.type) {
            1 -> {
                inputEnabled.value = true
                progressVisible.value = true
            }
            7 -> { // no connection
                inputEnabled.value = true
                progressVisible.value = false
                errorMessageRes.value = Event(R.string.error_no_connection)
            }
            else -> {}
        }
    }

    fun onPrimaryAction(key: String) {
        // A null state, for example just after construction, is handled as INFO.
        when (state.value ?: E2eeHostState.INFO) {
            E2eeHostState.INFO -> {
                state.postValue(E2eeHostState.ENTER_KEY)
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Enable on E2EE Modal Enable Info")
            }
            E2eeHostState.ENTER_KEY -> {
                currentJob?.cancel()
                currentJob = viewModelScope.launch {
                    // A key such as "abc" (3 characters) only sets progressVisible to true and
                    // never reaches joinMeeting, while "abcd" is submitted.
                    if (key.length < 4) {
                        progressVisible.postValue(true)
                    } else {
                        // Input is disabled and busy set before joining, so the key cannot change
                        // mid-request; encryption turning on (SUCCESS) clears busy.
                        inputEnabled.postValue(false)
                        busy.postValue(true)
                        e2eeRepository.joinMeeting(key)
                    }
                }
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Apply on E2EE Modal Create Key")
            }
            E2eeHostState.SUCCESS -> {
                shareEvents.postEvent(key)
                Analytics.logEvent("Mobile App - End-to-end encryption - Tap Share on E2EE Modal Enabled")
            }
            else -> {}
        }
    }

    fun onCopyKey(key: String) {
        copyEvents.postEvent(key)
        Analytics.logEvent("Mobile App - End-to-end encryption - Tap Copy on E2EE Modal Enabled")
    }

    private fun onEncryptionStateChanged(isEncryptionEnabled: Boolean) {
        if (isEncryptionEnabled) {
            // The validity flag is read once, and a null value counts as not valid, so the dialog
            // closes.
            when (e2eeRepository.hasValidEndToEndEncryptionKey().value) {
                true -> { // encryption is on and the key is valid
                    state.postValue(E2eeHostState.SUCCESS)
                    busy.postValue(false)
                }
                else -> {
                    // encryption is on without a valid key
                    closeEvents.postEvent(true)
                }
            }
        } else {
            // Turning encryption off closes the dialog only after SUCCESS was reached; in INFO or
            // ENTER_KEY it stays open.
            if ((state.value ?: E2eeHostState.INFO) == E2eeHostState.SUCCESS) {
                closeEvents.postEvent(true)
            }
        }
    }

    /**
     * Posts false, for example after each edit of the key field, which clears the indicator set
     * for short keys or error type 1.
     */
    fun hideProgress() {
        progressVisible.postValue(false)
    }
}
