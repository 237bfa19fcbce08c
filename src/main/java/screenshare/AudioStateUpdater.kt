package screenshare

import app.call.config.AudioState
import app.janus.peer.PeerConnectionSubscriber
import attendee.ContentType

internal class AudioStateUpdater(
    private val connections: List<PeerConnectionSubscriber>,
    private val enabled: Boolean
) {
    operator fun invoke() {
        // Only FILESHARE subscribers get the audio status; others are left untouched.
        connections.filter { it.configuration.contentType == ContentType.FILESHARE }
            .forEach { it.setAudioStatus(AudioState.fromEnabled(enabled)) }
    }
}
