/*
 * For the ACTIVE_TALKER mode, reads the first downlink limit value and sets the audio-only state
 * when that limit is AUDIO_ONLY.
 */
package media

import app.call.media.BandwidthLimitMode
import app.call.config.VideoMode
import kotlinx.coroutines.flow.first

internal class VideoModeSuspend(
    private val mode: VideoMode,
    private val manager: MediaManager,
) {
    suspend operator fun invoke() {
        if (mode != VideoMode.ACTIVE_TALKER) return

        // first() suspends until the flow yields a value; any other limit leaves the audio-only
        // state as it was.
        if (manager.downLinkLimitMode.first() == BandwidthLimitMode.AUDIO_ONLY) {
            manager.getAudioOnlyState().value = true
        }
    }
}
