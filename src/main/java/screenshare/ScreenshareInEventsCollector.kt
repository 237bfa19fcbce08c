package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.media.VideoRestriction

internal class ScreenshareInEventsCollector(manager: ScreenshareInManager) {
    private val manager: ScreenshareInManager = manager
    operator fun invoke(event: VideoRestriction) {
        // Every restriction event passes forbidVideos() on, always paired with
        // PauseReason.LOW_BANDWIDTH.
        manager.setAudioMode(event.forbidVideos(), PauseReason.LOW_BANDWIDTH)
    }
}
