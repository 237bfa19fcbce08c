/*
 * Keeps one fixed list of meeting media and control options for the lifetime of the provider and
 * changes their flags in place as meeting state changes. Each set or update method finds its
 * option by resource id through updateOption and rewrites some of isVisible, isEnabled, isTurnedOn
 * or isActivated. Every one of them returns the same shared list, so anything holding options sees
 * the change without a new list. primaryOptions and popupOptions read id lists from array
 * resources and do not touch the flags.
 */
package option

import android.content.Context
import app.api.RemoteConfigManager
import app.call.media.MeetingSecuritySettings
import app.meeting2.RecordingState
import app.resources.ResourceUtils
import net.serverdata.newmeeting.R

class OptionProvider(private val appContext: Context) {

    /**
     * Ten entries built once per provider; more and settings have no setter here, so they keep
     * their default flags.
     */
    val options = listOf(
        MediaOption(
            id = R.id.option_microphone,
            icon = R.drawable.selector_mic,
            textOffId = R.string.content_description_toggle_microphone,
            textOnId = R.string.content_description_toggle_microphone
        ),
        MediaOption(
            id = R.id.option_camera,
            icon = R.drawable.selector_camera,
            textOffId = R.string.content_description_toggle_camera,
            textOnId = R.string.content_description_toggle_camera
        ),
        MediaOption(
            id = R.id.option_screen_share,
            icon = R.drawable.selector_screen_share,
            textOffId = R.string.button_screen_share_on,
            textOnId = R.string.button_screen_share_off
        ),
        MediaOption(
            id = R.id.option_emoji,
            icon = R.drawable.selector_emoji,
            textOffId = R.string.content_description_send_emoji,
            textOnId = R.string.content_description_send_emoji),
        MediaOption(
            id = R.id.option_more,
            icon = R.drawable.ic_more,
            textOffId = R.string.cd_more_options,
            textOnId = R.string.cd_more_options
        ),
        MediaOption(
            id = R.id.option_settings,
            icon = R.drawable.ic_am_settings,
            textOffId = R.string.screen_meeting_settings,
            textOnId = R.string.screen_meeting_settings
        ),
        MediaOption(
            id = R.id.option_invite,
            icon = R.drawable.selector_invite,
            textOffId = R.string.meeting_invite_atetndees,
            textOnId = R.string.meeting_invite_atetndees
        ),
        MediaOption(
            id = R.id.option_recording,
            icon = R.drawable.selector_recording,
            textOffId = R.string.button_start_recording,
            textOnId = R.string.button_stop_recording
        ),
        MediaOption(
            id = R.id.option_lock,
            icon = R.drawable.selector_lock,
            textOffId = R.string.button_lock_meeting,
            textOnId = R.string.button_unlock_meeting
        ),
        MediaOption(
            id = R.id.option_problem,
            icon = R.drawable.ic_report_problem,
            textOffId = R.string.button_problem_report,
            textOnId = R.string.button_problem_report
        )
    )

    /**
     * Getter, so the resource array is read again on every access rather than cached.
     */
    val primaryOptions: List<Int>
        get() = ResourceUtils.getResourceIds(appContext.resources, R.array.primary_options).toList()

    val popupOptions: List<Int>
        get() = ResourceUtils.getResourceIds(appContext.resources, R.array.popup_options).toList()

    fun setEmojiEnabled(enabled: Boolean) =
        updateOption(options, R.id.option_emoji) {
            it.isEnabled = enabled
        }

    fun setInviteEnabled(enabled: Boolean) =
        updateOption(options, R.id.option_invite) {
            it.isEnabled = enabled
        }

    /**
     * Here enabled drives visibility, not isEnabled, so the lock option is hidden rather than
     * greyed out when false.
     */
    fun setLockState(enabled: Boolean, state: Boolean) =
        updateOption(options, R.id.option_lock) {
            it.isVisible = enabled
            it.isTurnedOn = state
        }

    fun setMicrophoneState(
        isBroadcasting: Boolean,
        meetingSecuritySettings: MeetingSecuritySettings?,
        isMuted: Boolean,
        showIndicator: Boolean
    ) =
        updateOption(options, R.id.option_microphone) {
            // Enabled when broadcasting, when no security settings exist, or when they allow
            // unmuting; e.g. not broadcasting with canUnmuteAudio false gives disabled.
            it.isEnabled = isBroadcasting || meetingSecuritySettings == null || meetingSecuritySettings.canUnmuteAudio
            it.isTurnedOn = !isMuted
            // isActivated is used only for the indicator, separate from the on/off state.
            it.isActivated = showIndicator
        }

    fun setRecordingState(
        isHost: Boolean,
        recordingState: RecordingState?,
        isReadOnly: Boolean,
        isRecording: Boolean
    ) =
        updateOption(options, R.id.option_recording) {
            // All four conditions must hold; a null recordingState always hides the option.
            it.isVisible = isHost && !isReadOnly && recordingState != null && recordingState.canRecord
            // Set even while hidden, so the on state is already current if the option becomes
            // visible.
            it.isTurnedOn = isRecording
        }

    fun updateProblemOption() =
        updateOption(options, R.id.option_problem) {
            // Checked only when this method is called, so a later remote config change needs
            // another call.
            it.isVisible = RemoteConfigManager.getReportProblemBaseUrl() != null
        }

    fun setScreenShareState(
        isBroadcasting: Boolean,
        meetingSecuritySettings: MeetingSecuritySettings?,
        isOnShareScreen: Boolean
    ) =
        updateOption(options, R.id.option_screen_share) {
            // Same enabling rule as the microphone, but gated by canShareScreenOrVideo.
            it.isEnabled = isBroadcasting || meetingSecuritySettings == null || meetingSecuritySettings.canShareScreenOrVideo
            it.isTurnedOn = isOnShareScreen
        }

    fun setCameraState(
        isBroadcasting: Boolean,
        meetingSecuritySettings: MeetingSecuritySettings?,
        isMuted: Boolean,
        isStopVideo: Boolean
    ) =
        updateOption(options, R.id.option_camera) {
            it.isEnabled = isBroadcasting || meetingSecuritySettings == null || meetingSecuritySettings.canUnmuteWebcam
            // On only when neither muted nor stopped; e.g. isMuted false with isStopVideo true
            // gives off.
            it.isTurnedOn = !isMuted && !isStopVideo
        }

    // Applies the change to the first option with the given id and returns the same list.
    private fun updateOption(options: List<MediaOption>, optionId: Int, apply: (MediaOption) -> Unit) =
        options.apply {
            // If no option has the id, nothing changes and the list is still returned; with
            // duplicate ids only the first is updated.
            find { it.id == optionId }?.run(apply)
        }
}
