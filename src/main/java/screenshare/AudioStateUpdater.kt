/*
 * Sets the audio status of every subscriber connection whose content type is file share to match
 * the enabled flag, and leaves all other connections untouched.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.janus.peer.PeerConnectionSubscriber
import attendee.ContentType

internal class AudioStateUpdater(
    private val connections: List<PeerConnectionSubscriber>,
    private val enabled: Boolean
) {
    operator fun invoke() {
        connections.filter { it.configuration.contentType == ContentType.FILESHARE }
            .forEach { it.setAudioStatus(AudioStatus.fromEnabled(enabled)) }
    }
}
