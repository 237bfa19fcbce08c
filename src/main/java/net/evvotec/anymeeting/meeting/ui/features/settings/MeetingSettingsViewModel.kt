/*
 * Exposes a meeting's settings screen as LiveData built from the injected repository and state
 * store, and turns user actions into repository writes or one-shot events. Chooser and edit
 * dialogs are requested by emitting Event objects, and their results return through
 * onDialogItemSelected and onEditDialogResult, matched by the tag and id constants in the
 * companion object. Suspending writes run in viewModelScope, so they are cancelled along with the
 * view model. Microphone volume changes share one debounce job, and onCleared logs the final
 * volume when it differs from the value read at construction.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioSettingsFormatter
import app.call.media.VideoQuality
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.livedata3.setEvent
import app.meeting.alerts.AlertMessageLiveData
import app.text2.IndexedStringArrayText
import app.text2.ResourceText
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import app.text2.StringArrayResource
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.ChooserMessage
import net.evvotec.anymeeting.common.ui.dialog.EditTextDialogData
import net.evvotec.anymeeting.common.ui.dialog.SingleChoiceDialogFragment
import net.evvotec.logger.Analytics
import java.util.Locale

class MeetingSettingsViewModel @Inject constructor(
    private val settingsMapper: AudioSettingsFormatter,
    private val settingsRepository: MeetingViewModel,
    private val joinInfoProvider: MeetingStateStore,
) : ViewModel(), SingleChoiceDialogFragment.Listener {

    /**
     * This one source feeds both the displayed quality label and the preselected row of the
     * quality chooser.
     */
    private val videoQuality = settingsRepository.privateChat
    val mediatorEvents = MediatorLiveData<Event<StringWrapper>>()

    /**
     * Holds the pending debounced volume write; onMicVolumeChange cancels it before launching a
     * new one, so at most one is alive.
     */
    private var micVolumeJob: Job? = null

    val settingsViewData = AlertMessageLiveData(
        dataMapper = settingsMapper,
        mutedWithEchoEvent = joinInfoProvider.resultState,
        requestErrorEvents = joinInfoProvider.eventResult
    )

    val editTitleDialog = MutableLiveData<Event<EditTextDialogData>>()
    val chooserMessages = MutableLiveData<Event<ChooserMessage>>()
    val e2eeAvailable: LiveData<Boolean> = settingsRepository.meetingLocked
    val snackbarEvents = MutableLiveData<Event<StringWrapper>>()
    val errorEvents = MutableLiveData<Event<StringWrapper>>()
    /**
     * The enum ordinal is used as an index into a string array, so the array must follow
     * VideoQuality's declaration order; ordinal 2 picks the third label.
     */
    val videoQualityDisplay = videoQuality.mapTo { quality ->
        IndexedStringArrayText(quality.ordinal)
    }
    /**
     * Read once here; onCleared compares the last volume against it to decide whether to log.
     */
    private val initialMicVolume = settingsRepository.participantCount
    val micVolume = MutableLiveData(initialMicVolume)
    val backgroundBlur = settingsRepository.cameraState.distinctUntilChanged2()

    private val codec = settingsRepository.codecType
    val codecName = codec.mapTo { deviceType -> deviceType?.name }
    val micVolumeLabel = settingsRepository.unreadCount.mapTo { value -> value.toInt().toString() }
    private val meetingJoinInfo = settingsRepository.participantsEvent
    val title = meetingJoinInfo.mapTo { meeting -> meeting?.title }

    val hostSubtitle: LiveData<StringWrapper> = meetingJoinInfo.mapTo { meeting ->
        val hostName = meeting?.hostDisplayName.orEmpty()
        StringResourceWrapper(R.string.settings_host_name, hostName)
    }

    val meetingUrl = meetingJoinInfo.mapTo { meeting ->
        val url = meeting?.attendeeLoginUrl ?: return@mapTo null
        val urlNoScheme = url
            .replace("https://", "")
            .replace("www.", "")
        urlNoScheme.split("?")
            .firstOrNull()
    }

    /**
     * isHost is read only when callStatus emits, so a host change alone does not update this
     * value.
     */
    val canEditTitle = settingsRepository.callStatus.mapTo { callStatus ->
        callStatus.isActive && settingsRepository.isHost
    }

    val playMutePrompt = MutableLiveData(settingsRepository.isVideoEnabled)
    val echoLoopDetection = settingsRepository.pollState

    private val denoiseMode = settingsRepository.inviteState
    val denoiseLabel = denoiseMode.mapTo { level -> settingsMapper.toDisplayLevel(level) }

    fun onEchoLoopDetectionChanged(isEnabled: Boolean) {
        // A null current value differs from any input, so the write still happens.
        val isCurrentlyEnabled = echoLoopDetection.value
        if (isCurrentlyEnabled != isEnabled) {
            viewModelScope.launch {
                settingsRepository.setVideoRouted(isEnabled)
            }
        }
    }

    fun onPlayMutePromptChanged(isEnabled: Boolean) {
        // Set locally first so the switch shows the change before the repository write finishes.
        playMutePrompt.value = isEnabled
        viewModelScope.launch {
            settingsRepository.setHandRaised(isEnabled)
        }
    }

    fun showEditTitleDialog() {
        editTitleDialog.postEvent(
            EditTextDialogData(
                id = EDIT_DIALOG_EDIT_TITLE,
                title = R.string.edit_title_dialog_title,
                initialText = title.value,
                hint = R.string.edit_title_dialog_placeholder,
                positiveButton = R.string.button_save_title,
                negativeButton = android.R.string.cancel,
                maxTextLength = MAX_LEN_MEETING_TITLE
            )
        )
    }

    override fun onDialogItemSelected(tag: String?, selected: SingleChoiceDialogFragment.Item?) {
        if (tag.isNullOrEmpty()) return
        when (tag) {
            CHOOSER_DENOISE -> {
                // Both the current levels and the mapped selection must be non-null, otherwise the
                // selection is ignored.
                val level =
                    settingsMapper.getLevelAt(denoiseMode.value ?: return, selected?.id) ?: return
                settingsRepository.setMeetingState(level)
            }
            CHOOSER_CODEC -> {
                val codecType = settingsMapper.deviceTypeAt(selected?.id) ?: return
                settingsRepository.addChatMessage(codecType)
            }
            CHOOSER_VIDEO_QUALITY -> {
                // Ids index VideoQuality.values() in declaration order, and a null selection falls
                // back to the first constant.
                val id = selected?.id ?: 0
                val quality = VideoQuality.values()[id]
                settingsRepository.setDisplayOptions(quality)
                // Locale.ROOT keeps the logged name the same on every device locale, for example a
                // Turkish locale would otherwise lowercase "I" to a dotless i.
                Analytics.logButtonEvent("video quality ${quality.name.lowercase(Locale.ROOT)}")
            }
        }
    }

    fun onEditDialogResult(id: String, data: Bundle) {
        when (id) {
            EDIT_DIALOG_EDIT_TITLE -> {
                // The rename is sent on Dispatchers.IO only for a non-blank title and a meeting
                // that has a code, but the analytics event below is logged either way, with size 0
                // when the text is missing.
                val newTitle = data.getString("edit_text")
                val meeting = meetingJoinInfo.value
                val meetingPin = meeting?.meetingCode
                if (!newTitle.isNullOrBlank() && meetingPin != null) {
                    viewModelScope.launch(Dispatchers.IO) {
                        joinInfoProvider.joinRoom(meetingPin, newTitle)
                    }
                }
                Analytics.logEvent("Mobile App - Meeting Settings - Edit title") {
                    putInt("size", data.getString("edit_text")?.length ?: 0)
                }
            }
            // Only posts a toast message to mediatorEvents and makes no repository call.
            EDIT_DIALOG_DISABLE_E2EE -> {
                mediatorEvents.postEvent(StringResourceWrapper(R.string.toast_e2ee_disabled))
            }
        }
    }

    fun onMicVolumeChange(value: Int) {
        micVolumeJob?.cancel()
        // Only the last change within the delay is applied.
        micVolumeJob = viewModelScope.launch {
            delay(500)
            if (isActive) {
                // The same value updates the observed slider state and is written through
                // setCurrentPage.
                micVolume.postValue(value)
                settingsRepository.setCurrentPage(value)
            }
        }
    }

    fun setMicVolume(value: Int) {
        // Writes right away through setLayout, without the debounce and without updating
        // micVolume.
        settingsRepository.setLayout(value)
    }

    fun showVideoQualityChooser() {
        val message = ChooserMessage(
            tag = CHOOSER_VIDEO_QUALITY,
            title = R.string.dialog_meeting_video_quality,
            itemArrayRes = StringArrayResource(R.array.dialog_video_quality_list),
            selectedItem = videoQuality.value?.ordinal ?: -1,
        )
        chooserMessages.setEvent(message)
    }

    fun showCodecChooser() {
        val message = ChooserMessage(
            tag = CHOOSER_CODEC,
            title = R.string.dialog_choose_codec,
            itemArrayRes = StringArrayResource(R.array.dialog_video_codec_type_list),
            selectedItem = settingsMapper.indexOfDeviceType(codec.value) ?: -1
        )
        chooserMessages.setEvent(message)
    }

    fun onBackgroundBlurChanged(isEnabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setAudioRouted(isEnabled)
        }
    }

    fun showDenoiseChooser() {
        // Without known levels no chooser is shown, because both the labels and the selected index
        // come from them.
        val levels = denoiseMode.value ?: return
        val message = ChooserMessage(
            tag = CHOOSER_DENOISE,
            title = R.string.settings_denoise_title,
            subtitle = R.string.settings_denoise_subtitle,
            itemResList = settingsMapper.getLevelLabels(levels),
            selectedItem = settingsMapper.indexOfLevel(levels) ?: -1
        )

        chooserMessages.setEvent(message)
    }

    override fun onCleared() {
        super.onCleared()
        // Logs only when the slider value differs from the one read at construction, so opening
        // and closing the screen logs nothing.
        micVolume.value?.let { micVolume ->
            if (initialMicVolume != micVolume) {
                Analytics.logEvent("Mobile App - Meeting Settings - Set Microphone Volume") {
                    putInt("value", micVolume)
                }
            }
        }
    }

    val isFeatureAvailable: Boolean
        get() = settingsRepository.isConnected

    companion object {
        private const val EDIT_DIALOG_EDIT_TITLE = "dialog_edit_title"
        private const val EDIT_DIALOG_DISABLE_E2EE = "dialog_disable_e2ee"
        private const val CHOOSER_DENOISE = "denoise_chooser"
        private const val CHOOSER_CODEC = "codec_chooser"
        private const val CHOOSER_VIDEO_QUALITY = "video_quality_chooser"
        /**
         * Passed to the edit dialog as its maxTextLength, limiting how many characters the title
         * field accepts.
         */
        private const val MAX_LEN_MEETING_TITLE = 200
    }
}
