/*
 * Holds the state and one-shot events for the meeting's media option bar. loadOptions posts id
 * lists, which switchMap turns into MediaOption lists through the helper. Taps go from
 * executeAction through MediaOptionClickAction back into the handlers here. Each handler logs
 * analytics, then either calls meetingUseCase or posts an Event for the UI to act on. Dialog
 * answers return through handleDialogAction by the AlertMessage id posted earlier, so those
 * strings must match, and suspending work runs in viewModelScope on the main dispatcher.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.audio.AudioSettingsFormatter
import app.call.media.VideoRestriction
import app.livedata3.Event
import app.livedata3.postEvent
import app.mivorix.MivoRixLiveData
import app.text2.ResourceText
import app.text2.ResourceText2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.logger.Analytics
import option.MediaOption
import option.OptionProvider

class MediaOptionsViewModel(
    val meetingUseCase: MeetingViewModel,
    private val callNavigator: MeetingStateStore,
    private val optionsProvider: OptionProvider,
    private val resources: AudioSettingsFormatter
) : ViewModel() {

    /**
     * Supplies MediaOption lists for id lists, and also the meetingInfo and isStreamingActive
     * values read by this class.
     */
    private val mediaOptionsHelper = MivoRixLiveData(optionsProvider, meetingUseCase)

    /**
     * Only loadOptions fills these id lists. Until it does, mainOptions and moreOptions hold no
     * value, because switchMap maps only a source that has been set.
     */
    private val mainOptionIds = MutableLiveData<List<Int>>()
    private val moreOptionIds = MutableLiveData<List<Int>>()

    /**
     * Each new id list swaps in a fresh LiveData from the helper, and the previous one stops being
     * observed.
     */
    val mainOptions: LiveData<List<MediaOption>> =
        mainOptionIds.switchMap { mediaOptionsHelper.getOptions(it) }

    val moreOptions: LiveData<List<MediaOption>> =
        moreOptionIds.switchMap { mediaOptionsHelper.getOptions(it) }

    // True only while meeting info is known and at least one main option is not enabled
    val anyOptionActive: LiveData<Boolean> = mainOptions.map { options ->
        mediaOptionsHelper.meetingInfo != null && options.find { !it.isEnabled } != null
    }

    /**
     * For the dialogs built in this class, the AlertMessage id is the key that handleDialogAction
     * matches when the user accepts.
     */
    val alertEvents = MutableLiveData<Event<AlertMessage>>()

    /**
     * checkVideoFeedLimit fills this, with the page count as the format argument.
     */
    val feedLimitEvents = MutableLiveData<Event<ResourceText2>>()

    /**
     * True asks the UI to start sharing and false asks it to stop, as set by onScreenShareClicked.
     */
    val screenShareEvents = MutableLiveData<Event<Boolean>>()

    /**
     * Posted only while video is off and checkVideoFeedLimit passes, either straight from
     * toggleVideo or after the streaming dialog is accepted.
     */
    val cameraEnabledEvents = MutableLiveData<Event<Unit>>()

    /**
     * These carry the tapped view so a popup can be anchored to it.
     */
    val moreMenuAnchor = MutableLiveData<Event<View>>()

    val emojiMenuAnchor = MutableLiveData<Event<View>>()

    val recordingDialogEvents = MutableLiveData<Event<Unit>>()

    val settingsEvents = MutableLiveData<Event<Unit>>()

    /**
     * onRecordingClicked posts these while the option is off: start when no recording is running,
     * stop when one is.
     */
    val startRecordingEvents = MutableLiveData<Event<Unit>>()

    val stopRecordingEvents = MutableLiveData<Event<Unit>>()

    val inviteEvents = MutableLiveData<Event<Unit>>()

    val callRatingEvents = MutableLiveData<Event<CallRatingData>>()

    /**
     * The option state picks one of three paths. On turns the camera off through
     * SetCameraEnabledAction. Off while the helper reports streaming asks for confirmation first.
     * Off otherwise enables video only if the feed limit allows it.
     */
    fun toggleVideo(mediaOption: MediaOption) {
        Analytics.logEvent(
            if (mediaOption.isTurnedOn) "Mobile App - Meeting - Disable Video" else "Mobile App - Meeting - Enable Video"
        )
        if (mediaOption.isTurnedOn) {
            viewModelScope.launch(Dispatchers.Main) {
                SetCameraEnabledAction(
                    enable = false,
                    viewModel = this@MediaOptionsViewModel
                ).invoke()
            }
        } else if (mediaOptionsHelper.isStreamingActive) {
            // Accepting this dialog comes back as this id to handleDialogAction, which stops
            // screen share before running the same limit check.
            alertEvents.postEvent(
                AlertMessage(
                    id = "dialog_video_and_camera_enable",
                    messageId = R.string.dialog_enable_outgoing_video_message,
                    titleId = R.string.dialog_enable_outgoing_video_title,
                    acceptButtonId = R.string.dialog_enable_video_button,
                    cancelButtonId = android.R.string.cancel
                )
            )
        } else if (checkVideoFeedLimit()) {
            // When the limit is reached nothing is posted here, because checkVideoFeedLimit has
            // already posted feedLimitEvents.
            cameraEnabledEvents.postEvent(Unit)
        }
    }

    /**
     * A tap on a media option, handled by MediaOptionClickAction; the view anchors any popup.
     */
    fun executeAction(mediaOption: MediaOption, view: View) {
        // Launched as a coroutine so that click listeners, which can't suspend, can still run the
        // suspending handlers.
        viewModelScope.launch(Dispatchers.Main) {
            MediaOptionClickAction(mediaOption, this@MediaOptionsViewModel, view).invoke()
        }
    }

    /**
     * Runs once the camera permission is granted.
     */
    fun toggleCameraEnabled(enable: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            SetCameraEnabledAction(enable = enable, viewModel = this@MediaOptionsViewModel).invoke()
        }
    }

    fun continueRecording(startNewMeeting: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            // handleDialogAction runs this same coroutine with startNewMeeting set to false.
            ContinueRecordingCoroutine(this@MediaOptionsViewModel, startNewMeeting).invoke()
        }
    }

    fun onEmojiClicked(view: View) {
        Analytics.logEvent("Mobile App - Meeting - Tap More Menu")
        emojiMenuAnchor.postEvent(view)
    }

    suspend fun setLocked(mediaOption: MediaOption) {
        Analytics.logEvent(
            if (mediaOption.isTurnedOn)
                "Mobile App - Meeting Settings - Unlock meeting"
            else "Mobile App - Meeting Settings - Lock meeting"
        )
        // Sends the inverse of the current state: a turned-on option passes false and a turned-off
        // one passes true.
        meetingUseCase.setRecording(!mediaOption.isTurnedOn)
    }

    suspend fun setMicrophoneMuted(mediaOption: MediaOption) {
        Analytics.logEvent(
            if (mediaOption.isTurnedOn) "Mobile App - Meeting - Mute myself" else "Mobile App - Meeting - Unmute myself"
        )
        // Passes the current state unchanged, unlike setLocked.
        meetingUseCase.setChatOpen(mediaOption.isTurnedOn)
    }

    fun onMoreMenuClicked(view: View) {
        Analytics.logEvent("Mobile App - Meeting - Tap More Menu")
        moreMenuAnchor.postEvent(view)
    }

    /**
     * For example, option off with isRecording true posts stop, and both false posts start. Option
     * on posts the formatter's alert whatever isRecording returns.
     */
    fun onRecordingClicked(mediaOption: MediaOption) {
        val isRecordingActive = meetingUseCase.isRecording()
        val isRecordingOptionActive = mediaOption.isTurnedOn
        Analytics.logEvent(
            if (isRecordingOptionActive)
                "Mobile App - Meeting Recording - Tap Stop recording in Meeting Settings"
            else "Mobile App - Meeting Recording - Tap Start recording in Meeting Settings"
        )
        when {
            !isRecordingOptionActive && isRecordingActive -> {
                stopRecordingEvents.postEvent(Unit)
            }
            !isRecordingOptionActive && !isRecordingActive -> {
                startRecordingEvents.postEvent(Unit)
            }
            else -> {
                alertEvents.postEvent(resources.createStopRecordingAlert())
            }
        }
    }

    fun onScreenShareClicked(mediaOption: MediaOption) {
        Analytics.logEvent(
            if (mediaOption.isTurnedOn)
                "Mobile App - Screen share - Tap Stop Screen Sharing in Media panel"
            else "Mobile App - Screen share - Tap Share Screen"
        )
        if (mediaOption.isTurnedOn) {
            screenShareEvents.postEvent(false)
        } else if (meetingUseCase.getRemoteEvents().value == VideoRestriction.AUDIO_ONLY) {
            alertEvents.postEvent(
                AlertMessage(
                    id = "dialog_enable_screen_share_in_low_bandwidth",
                    messageId = R.string.screen_share_enable_in_low_bandwidth_hint_message,
                    titleId = R.string.screen_share_enable_in_low_bandwidth_hint_title,
                    acceptButtonId = R.string.screen_share_enable_in_low_bandwidth_hint_accept,
                    cancelButtonId = android.R.string.cancel
                )
            )
        } else {
            screenShareEvents.postEvent(true)
        }
    }

    fun onSettingsClicked() {
        settingsEvents.postEvent(Unit)
    }

    fun onInviteClicked() {
        inviteEvents.postEvent(Unit)
    }

    fun onCallRatingClicked() {
        callRatingEvents.postEvent(meetingUseCase.getCallRatingData())
    }

    fun loadOptions() {
        // postValue hands values to the main thread later. If it is called again before that
        // dispatch, only the last list is delivered.
        mainOptionIds.postValue(optionsProvider.primaryOptions)
        moreOptionIds.postValue(optionsProvider.popupOptions)
    }

    /**
     * Called with the id of an accepted dialog. Both recording ids run ToggleRecordingAction,
     * continue recording never starts a new meeting, and any other id falls to the empty else.
     */
    fun handleDialogAction(id: String) {
        when (id) {
            "dialog_stop_recording_confirmation" -> {
                Analytics.logEvent("Mobile App - Meeting Recording - Tap \u0421onfirm Stop recording")
                viewModelScope.launch(context = Dispatchers.Main) {
                    ToggleRecordingAction(
                        viewModel = this@MediaOptionsViewModel
                    ).invoke()
                }
            }
            "dialog_start_recording" -> {
                viewModelScope.launch(context = Dispatchers.Main) {
                    ToggleRecordingAction(
                        viewModel = this@MediaOptionsViewModel
                    ).invoke()
                }
            }
            "dialog_video_and_camera_enable" -> {
                // Screen share is stopped before the limit check, whatever that check returns.
                meetingUseCase.stopScreenShare()
                if (checkVideoFeedLimit()) {
                    cameraEnabledEvents.postEvent(Unit)
                }
            }
            "dialog_continue_recording" -> {
                viewModelScope.launch(context = Dispatchers.Main) {
                    ContinueRecordingCoroutine(
                        viewModel = this@MediaOptionsViewModel,
                        startNewMeeting = false
                    ).invoke()
                }
            }
            else -> { }
        }
    }

    /**
     * Returns true when another video feed is allowed. When the limit is reached it posts the
     * max-feeds message with getPageCount as its argument and returns false, so callers post
     * cameraEnabledEvents only on true.
     */
    fun checkVideoFeedLimit(): Boolean {
        val videoDisabled = meetingUseCase.isVideoFeedLimitReached()
        if (videoDisabled) {
            feedLimitEvents.postEvent(
                ResourceText(R.string.message_max_video_feeds, arrayOf(meetingUseCase.getPageCount()))
            )
        }
        return !videoDisabled
    }

    fun onRecordingDialogShown() {
        recordingDialogEvents.postEvent(Unit)
    }

    fun refreshState() {
        // Only clears meeting state in callNavigator; the option lists and events stay as they
        // are.
        callNavigator.clearMeeting()
    }
}
