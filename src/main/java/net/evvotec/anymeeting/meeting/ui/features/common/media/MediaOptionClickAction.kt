/*
 * Maps a tapped media option to its MediaOptionsViewModel handler by comparing the option's id
 * with resource ids. The tapped view reaches only the more and emoji handlers, as a popup anchor.
 * The other handlers take the option itself, and its isTurnedOn state decides what they do, or
 * they take nothing. Invoke suspends because some handlers do.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

import android.view.View
import net.serverdata.newmeeting.R
import option.MediaOption

class MediaOptionClickAction(
    private val mediaOption: MediaOption,
    private val viewModel: MediaOptionsViewModel,
    private val view: View
) {

    suspend operator fun invoke() {
        // This when has no else, so any id not listed here does nothing.
        when (mediaOption.id) {
            R.id.option_more -> {
                viewModel.onMoreMenuClicked(view)
            }
            R.id.option_emoji -> {
                viewModel.onEmojiClicked(view)
            }
            R.id.option_microphone -> {
                viewModel.setMicrophoneMuted(mediaOption)
            }
            R.id.option_camera -> {
                viewModel.toggleVideo(mediaOption)
            }
            R.id.option_screen_share -> {
                viewModel.onScreenShareClicked(mediaOption)
            }
            R.id.option_settings -> {
                viewModel.onSettingsClicked()
            }
            R.id.option_invite -> {
                viewModel.onInviteClicked()
            }
            R.id.option_lock -> {
                viewModel.setLocked(mediaOption)
            }
            R.id.option_recording -> {
                viewModel.onRecordingClicked(mediaOption)
            }
            R.id.option_problem -> {
                viewModel.onCallRatingClicked()
            }
        }
    }
}
