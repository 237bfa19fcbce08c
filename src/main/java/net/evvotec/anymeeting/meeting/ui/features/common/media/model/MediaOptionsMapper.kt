/*
 * Holds a fixed list of media option items and sets their visibility, enabled, checked and active
 * flags from meeting state. Each update method looks up one item by its id resource and mutates it
 * in place. It then returns the same list, so anyone holding the list sees the change without
 * receiving a new one. Two further methods read id arrays from resources and are separate from the
 * item state kept here.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media.model

import android.content.Context
import androidx.annotation.IdRes
import conference.ConferenceState2
import info.ConferenceInfo
import media.MediaOptionItem
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.data.model.RemoteConfig
import utils.ResourcesUtils

class MediaOptionsMapper(appContext: Context) {

    private val context: Context = appContext

    /**
     * Items are created once here and change only through their setters; the list contents are
     * never added to or removed after construction.
     */
    val options: List<MediaOptionItem> = mutableListOf(
        MediaOptionItem(
            R.id.option_microphone,
            R.drawable.selector_mic,
            R.string.content_description_toggle_microphone,
            R.string.content_description_toggle_microphone
        ),
        MediaOptionItem(
            R.id.option_camera,
            R.drawable.selector_camera,
            R.string.content_description_toggle_camera,
            R.string.content_description_toggle_camera
        ),
        MediaOptionItem(
            R.id.option_screen_share,
            R.drawable.selector_screen_share,
            R.string.button_screen_share_on,
            R.string.button_screen_share_off,
            R.string.content_description_toggle_screenshare
        ),
        MediaOptionItem(
            R.id.option_emoji,
            R.drawable.selector_emoji,
            R.string.content_description_send_emoji,
            R.string.content_description_send_emoji
        ),
        MediaOptionItem(
            R.id.option_more,
            R.drawable.ic_more,
            R.string.cd_more_options,
            R.string.cd_more_options
        ),
        MediaOptionItem(
            R.id.option_settings,
            R.drawable.ic_am_settings,
            R.string.screen_meeting_settings,
            R.string.content_description_meeting_settings
        ),
        MediaOptionItem(
            R.id.option_invite,
            R.drawable.selector_invite,
            R.string.meeting_invite_atetndees,
            R.string.content_description_invite_attendees
        ),
        MediaOptionItem(
            R.id.option_recording,
            R.drawable.selector_recording,
            R.string.button_start_recording,
            R.string.button_stop_recording,
            R.string.content_description_toggle_recording
        ),
        MediaOptionItem(
            R.id.option_lock,
            R.drawable.selector_lock,
            R.string.button_lock_meeting,
            R.string.button_unlock_meeting,
            R.string.content_description_toggle_lock
        ),
        MediaOptionItem(
            R.id.option_problem,
            R.drawable.ic_report_problem,
            R.string.button_problem_report,
            R.string.content_description_report_problem
        ),
        MediaOptionItem(
            R.id.option_virtual_background,
            R.drawable.ic_blur_background,
            R.string.button_virtual_background,
            R.string.content_description_virtual_background
        )
    )

    // Applies the update to the first option with the given id, if present.
    private fun updateOption(
        options: List<MediaOptionItem>,
        @IdRes optionId: Int,
        onUpdate: (MediaOptionItem) -> Unit
    ): List<MediaOptionItem> {
        // Only the first item with a matching id is updated; if none matches, nothing changes and
        // the same list is still returned.
        options.firstOrNull { it.getOptionId() == optionId }?.let { onUpdate.invoke(it) }
        return options
    }

    /**
     * Reads the id array from resources on every call into a new list, and these ids are not
     * checked against the options list.
     */
    fun getPopupOptions(): List<Int> =
        ResourcesUtils.getResourceIds(context.resources, R.array.popup_options).toList()

    fun getPrimaryOptions(): List<Int> =
        ResourcesUtils.getResourceIds(context.resources, R.array.primary_options).toList()

    /**
     * Emoji and invite only toggle the enabled flag; visibility is not touched here.
     */
    fun updateEmojiState(showEmoji: Boolean) =
        updateOption(options, R.id.option_emoji) { option ->
            option.setEnabled(showEmoji)
        }

    fun updateInviteState(canInvite: Boolean) =
        updateOption(options, R.id.option_invite) { option ->
            option.setEnabled(canInvite)
        }

    /**
     * Lock is shown only to hosts, and its checked state follows the locked flag regardless of
     * visibility.
     */
    fun updateLockState(isHost: Boolean, isLocked: Boolean) =
        updateOption(options, R.id.option_lock) { option ->
            option.setVisible(isHost)
            option.setChecked(isLocked)
        }

    fun updateMicState(
        isHost: Boolean, mediaState: ConferenceState2?, isMuted: Boolean, canUnMute: Boolean
    ) = updateOption(options, R.id.option_microphone) { option ->
        option.setEnabled(isHost || mediaState?.isAudioAllowed() ?: true)
        // Checked is the inverse of isMuted, so isMuted false gives checked.
        option.setChecked(!isMuted)
        option.setActive(canUnMute)
    }

    fun updateRecordingState(
        isHost: Boolean,
        recordingInfo: ConferenceInfo?,
        endToEndEncryption: Boolean,
        canStart: Boolean
    ) = updateOption(options, R.id.option_recording) { option ->
        option.setVisible(isHost && !endToEndEncryption && recordingInfo?.isRecordingAllowed() == true)
        // Checked mirrors canStart directly, independent of visibility.
        option.setChecked(canStart)
    }

    /**
     * Visibility depends on reportProblemBaseUrl being non-null at call time, and later changes to
     * it take effect only if this is called again.
     */
    fun updateReportState() = updateOption(options, R.id.option_problem) { option ->
        option.setVisible(RemoteConfig.reportProblemBaseUrl != null)
    }

    fun updateScreenShareState(isHost: Boolean, mediaState: ConferenceState2?, isMuted: Boolean) =
        updateOption(options, R.id.option_screen_share) { option ->
            option.setEnabled(isHost || mediaState?.isScreenShareAllowed() ?: true)
            // Unlike the microphone, the flag passed in becomes the checked state without
            // inversion.
            option.setChecked(isMuted)
        }

    fun updateVideoState(
        isHost: Boolean, mediaState: ConferenceState2?, videoEnabled: Boolean, canEnable: Boolean
    ) = updateOption(options, R.id.option_camera) { option ->
        option.setEnabled(isHost || mediaState?.isVideoAllowed() ?: true)
        // Checked only when both flags are false; for example, videoEnabled false and canEnable
        // false give checked, while either one true gives unchecked.
        option.setChecked(!videoEnabled && !canEnable)
    }

}
