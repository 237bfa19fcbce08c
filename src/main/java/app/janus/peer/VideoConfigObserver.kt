/*
 * Logs each video publisher config and sends SipCommand.MarkerThree only when a previous config
 * exists with a different codec, so the first config never triggers it.
 */
package app.janus.peer

import app.call.config.VideoPublisherConfig

internal class VideoConfigObserver(private val peer: PeerConnectionSip) :
    suspend (VideoPublisherConfig?, VideoPublisherConfig) -> Unit {

    override suspend fun invoke(
        prev: VideoPublisherConfig?,
        current: VideoPublisherConfig
    ) {
        peer.logger.d("videoConfig: $current")
        if (prev != null && prev.codec != current.codec) {
            peer.sendCommand(SipCommand.MarkerThree)
        }
    }
}
