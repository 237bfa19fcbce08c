/*
 * Backs the meeting toolbar by combining LiveData from the state store and meetingRepository into
 * toolbarIcons and encryptionIndicator. It turns taps into Events on lockRequest or alertMessage
 * for the view to consume, or into repository calls on the IO dispatcher. Host status decides
 * whether a tap acts or only shows an OK alert. isE2eeWarningShown is shared: it feeds
 * encryptionIndicator, controls the driving mode badge and gates enableDrivingMode.
 * setToolbarVisible uses setValue, so it must be called on the main thread.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioSettingsFormatter
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import video.VideoModeIndicatorLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.booleanOrFalse as isTrue
import app.livedata3.postEvent
import app.livedata.MeetingLockedLiveData
import app.livedata.MeetingOptionsMediator as VideoOutManager
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.logger.Analytics
import option.GridOption
import app.api.RemoteConfigManager
import app.text2.ResourceText
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

class ToolbarViewModel(
    stateStore: MeetingStateStore,
    private val meetingRepository: MeetingViewModel,
    private val alertFactory: AudioSettingsFormatter
) : ViewModel() {
    private val viewMode = meetingRepository.deviceEvent
    /**
     * Starts false. Only setToolbarVisible changes it, and it is one input to toolbarIcons.
     */
    private val toolbarVisible = MutableLiveData(false)
    private val isRecording = stateStore.visibleState
    private val endToEndEncryptionEnabled = meetingRepository.isEndToEndEncryptionEnabled
    val meetingLocked = meetingRepository.chatEnabled
    val recordingAvailable = meetingRepository.hostState
    val lockRequest = MutableLiveData<Event<Boolean>>()
    /**
     * Derived from hostState and meetingLocked, but toggleMeetingLock also posts to it directly.
     */
    val meetingState = MeetingLockedLiveData(meetingRepository.hostState, meetingLocked)
    val alertMessage = MutableLiveData<Event<AlertMessage>>()
    val toolbarIcons = VideoOutManager(
        viewModelScope,
        meetingLocked,
        isRecording,
        meetingRepository.meetingLocked,
        meetingRepository.hostState,
        meetingState,
        endToEndEncryptionEnabled,
        toolbarVisible,
        stateStore.pendingState,
    ).distinctUntilChanged2()

    /**
     * The initial value is read once from isScreenSharing() at construction. In this class only
     * enableDrivingMode changes it, and only to true.
     */
    private val isE2eeWarningShown = MutableLiveData(meetingRepository.isScreenSharing())
    val encryptionIndicator = VideoModeIndicatorLiveData(viewMode, isE2eeWarningShown)

    fun openEncryptionInfo() {
        // Hosts get a lockRequest event. Anyone else gets an OK-only alert built from the
        // e2ee-not-allowed strings.
        if (meetingRepository.isHost) {
            lockRequest.postEvent(true)
            Analytics.logEvent("Mobile App - End-to-end encryption - Open E2EE Info")
        } else {
            val alert = AlertMessage(
                id = "dialog_disable_e2ee_not_allowed",
                messageId = R.string.dialog_disable_e2ee_not_allowed_message,
                titleId = R.string.dialog_disable_e2ee_not_allowed_title,
                acceptButtonId = android.R.string.ok
            )
            alertMessage.postEvent(alert)
            Analytics.logEvent("Mobile App - End-to-end encryption - Open E2EE Attendee Alert in Toolbar")
        }
    }

    fun buildViewModeItems(): List<GridOption> {
        val currentMode = viewMode.value
        // The badge shows only while the shared flag is not true and the remote config switch is
        // on.
        val showIndicator = !isE2eeWarningShown.isTrue && RemoteConfigManager.getBoolean("isNewDrivingModeIndicatorEnabled")
        // Returns four options in a fixed order. Each is marked selected when it equals viewMode's
        // current value, so a null value selects none.
        return listOf(
            GridOption(
                R.drawable.ic_mode_video_grid, ResourceText(R.string.button_video_grid),
                currentMode == VideoMode.GRID, false
            ),
            GridOption(
                R.drawable.ic_mode_active_talker, ResourceText(R.string.button_active_talker),
                currentMode == VideoMode.ACTIVE_TALKER, false
            ),
            GridOption(
                R.drawable.ic_mode_no_video, ResourceText(R.string.button_turn_off_video),
                currentMode == VideoMode.NO_VIDEO, false
            ),
            GridOption(
                R.drawable.ic_mode_driving_mode, ResourceText(R.string.button_driving_mode),
                currentMode == VideoMode.DRIVING, showIndicator
            )
        )
    }

    fun enableDrivingMode() {
        // Once the flag reads true, later calls do nothing. The first call clears the dialog and
        // hides the driving mode badge in the next buildViewModeItems.
        if (!isE2eeWarningShown.isTrue) {
            meetingRepository.clearDialog()
            isE2eeWarningShown.postValue(true)
        }
    }

    fun toggleMeetingLock() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, hence postValue. It posts false first, then flips the
            // value read from recordingAvailable; null counts as false and leads to
            // setRecording(true).
            meetingState.postValue(false)
            val locked = recordingAvailable.value ?: false
            meetingRepository.setRecording(!locked)
        }
    }

    fun toggleRecording() {
        viewModelScope.launch(Dispatchers.IO) {
            meetingRepository.startScreenShare()
        }
    }

    fun onRecordingButtonClicked() {
        if (meetingRepository.isHost) {
            // A host who is recording gets a stop confirmation alert from alertFactory instead of
            // a direct toggle.
            if (isRecording.isTrue) {
                alertMessage.postEvent(alertFactory.createStopRecordingAlert())
            } else {
                toggleRecording()
            }
        } else {
            val alert = AlertMessage(
                titleId = R.string.dialog_meeting_is_being_recorded_title,
                messageId = R.string.dialog_meeting_is_being_recorded_text,
                acceptButtonId = android.R.string.ok
            )
            alertMessage.postEvent(alert)
        }
        // Checked separately from the branch above, so the tap is logged for hosts and non-hosts
        // alike while recording.
        if (isRecording.isTrue) {
            Analytics.logEvent("Mobile App - Meeting Recording - Tap Stop Recording in Toolbar") {
                with(Analytics) { addAnalyticsUserType() }
            }
        }
    }

    fun setToolbarVisible(visible: Boolean) {
        toolbarVisible.value = visible
    }
}
