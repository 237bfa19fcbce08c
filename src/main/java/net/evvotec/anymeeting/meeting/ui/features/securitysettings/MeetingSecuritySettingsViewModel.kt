/*
 * Exposes meeting, encryption and security state from the repository as LiveData for a meeting
 * security settings screen, and turns user actions into one-shot events or repository updates.
 * openEncryptionInfo picks one outcome from the encryption and lock state. sendSecuritySettings
 * logs analytics for changed toggles, then sends the new settings through one coroutine job stored
 * in activeSettingsJob. hasActiveJob reports on that same job.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.call.media.MeetingSecuritySettings
import app.e2ee2.E2eeStateLiveData
import app.livedata3.Event
import app.livedata3.isTrue
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.text2.ResourceText
import app.text2.ResourceText2 as UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import meeting.config.MeetingViewModel
import net.serverdata.newmeeting.R
import net.evvotec.logger.Analytics

/**
 * All state is read from the repository given here; the view model itself holds only the pending
 * send job and three event streams.
 */
class MeetingSecuritySettingsViewModel(
    private val repository: MeetingViewModel
) : ViewModel() {

    val isHost = repository.recordingIndicator
    val meetingSettings = repository.chatMessages
    /**
     * True only while the current callStatus value returns true from isRecording().
     */
    val isEncrypted = repository.callStatus.mapTo { it.isRecording() }
    val canChangeSettings = repository.raiseHandState
    val endToEndEncryptionEnabled = repository.isEndToEndEncryptionEnabled()

    private val meetingSecurityState = repository.reactionState
    /**
     * Both flags are mapped from the same repository state, so they update together.
     */
    val isSecurityLocked = meetingSecurityState.mapTo { it.isUsersLimitReached }
    val isEnforced = meetingSecurityState.mapTo { it.isAvailable }

    /**
     * repository.isHost is read each time a new value is mapped and is not observed itself, so a
     * change to it alone produces no new value here.
     */
    val canToggleEncryption = repository.isEndToEndEncryptionEnabled().mapTo {
        it && repository.isHost
    }
    val encryptionState = E2eeStateLiveData(endToEndEncryptionEnabled, isSecurityLocked)

    val meetingSettingsEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val encryptionInfoEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val toastEvents: MutableLiveData<Event<UiText>> = MutableLiveData()

    fun openEncryptionInfo() {
        // Encryption on posts the info event; otherwise a locked meeting gets the toast, and an
        // unlocked one opens the settings. For example, off and locked shows only the toast and
        // logs nothing.
        if (endToEndEncryptionEnabled.isTrue()) {
            encryptionInfoEvents.postEvent(true)
            Analytics.logEvent("Mobile App - End-to-end encryption - Open E2EE Info") {
                putString("screen", "meeting_settings")
            }
        } else {
            if (isSecurityLocked.isTrue()) {
                showMeetingFullToast()
            } else {
                meetingSettingsEvents.postEvent(true)
                Analytics.logEvent("Mobile App - End-to-end encryption - Open E2EE in Meeting settings") {
                    with(Analytics) { addAnalyticsAttendeeCount() }
                }
            }
        }
    }

    /**
     * Holds the latest send started by sendSecuritySettings; it is replaced on each send and
     * cancelled before any new one.
     */
    private var activeSettingsJob: Job? = null

    fun hasActiveJob(): Boolean {
        // False when no job was started, or when the job has finished or been cancelled.
        return activeSettingsJob?.isActive == true
    }

    fun showMeetingFullToast() {
        toastEvents.postEvent(
            ResourceText(
                R.string.toast_e2ee_meeting_full,
                arrayOf(meetingSecurityState.value?.limit ?: 30)
            )
        )
    }

    fun sendSecuritySettings(
        canMuteOthers: Boolean,
        canUnmuteAudio: Boolean,
        canUnmuteWebcam: Boolean,
        canShareScreenOrVideo: Boolean,
        canUseMeetingChat: Boolean,
        canUseMeetingNotes: Boolean,
        autoLockMeeting: Boolean,
        canUseMeetingPrivateChat: Boolean,
        isImmediate: Boolean
    ) {
        val newSettings = MeetingSecuritySettings(
            canMuteOthers,
            canUnmuteAudio,
            canUnmuteWebcam,
            canShareScreenOrVideo,
            canUseMeetingChat,
            canUseMeetingNotes,
            autoLockMeeting,
            canUseMeetingPrivateChat
        )

        // When meetingSettings has no value, each comparison is true and all five toggles are
        // logged. Chat, notes and private chat changes are sent below but never logged.
        if (canMuteOthers != meetingSettings.value?.canMuteOthers) {
            logToggle(
                canMuteOthers,
                "Mobile App - Meeting Settings - Toggle Allow Attendees to Mute Others"
            )
        }
        if (canUnmuteAudio != meetingSettings.value?.canUnmuteAudio) {
            logToggle(
                canUnmuteAudio,
                "Mobile App - Meeting Settings - Toggle Allow Attendees to Unmute Microphones"
            )
        }
        if (canUnmuteWebcam != meetingSettings.value?.canUnmuteWebcam) {
            logToggle(
                canUnmuteWebcam,
                "Mobile App - Meeting Settings - Toggle Allow Attendees to Turn on Webcams"
            )
        }
        if (canShareScreenOrVideo != meetingSettings.value?.canShareScreenOrVideo) {
            logToggle(
                canShareScreenOrVideo,
                "Mobile App - Meeting Settings - Toggle Allow Attendees to Share their screens"
            )
        }
        if (autoLockMeeting != meetingSettings.value?.autoLockMeeting) {
            logToggle(
                autoLockMeeting,
                "Mobile App - Meeting Settings - Toggle Auto-lock Meeting"
            )
        }

        // Any pending send is cancelled, so only the latest settings reach updateRole, and a change
        // turned back to the current value is not sent at all. Only send when the settings differ
        // from the current value. Non-immediate changes wait 1000 ms first, so several toggles
        // within a second end up as one update. An immediate change still cancels a send that is
        // waiting on its delay.
        activeSettingsJob?.cancel()
        // A null current value always counts as different, so the first settings are sent.
        if (newSettings != meetingSettings.value) {
            activeSettingsJob = viewModelScope.launch {
                // Debounce non-immediate changes before sending them
                if (!isImmediate) {
                    delay(1000)
                }
                repository.updateRole(newSettings)
            }
        }
    }

    private fun logToggle(isEnabled: Boolean, event: String) {
        // Maps the new flag value to the label sent with the event, e.g. true gives "on".
        val toggleState = if (isEnabled) "on" else "off"
        Analytics.logEvent(event) {
            putString("toggle_state", toggleState)
        }
    }
}
