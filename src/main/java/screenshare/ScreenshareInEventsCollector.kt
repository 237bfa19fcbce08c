package screenshare

import app.call.config.AudioMode
import app.call.media.VideoRestriction

internal class ScreenshareInEventsCollector(manager: ScreenshareInManager) {
    private val manager: ScreenshareInManager = manager
    operator fun invoke(event: VideoRestriction) {
        // Every restriction event passes forbidVideos() on, always paired with
        // AudioMode.LOW_BANDWIDTH.
        manager.setAudioMode(event.forbidVideos(), AudioMode.LOW_BANDWIDTH)
    }
}
