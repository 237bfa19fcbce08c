package app.webrtc

import am.webrtc.MediaStreamTrack
import am.webrtc.RtpReceiver

/**
 * Logs the media type of the first packet received on an RTP receiver of the peer.
 */
class FirstPacketObserver(val peer: RtcPeer) : RtpReceiver.Observer {

    /**
     * Called for each receiver this observer is attached to, so several lines may appear per peer.
     */
    override fun onFirstPacketReceived(type: MediaStreamTrack.MediaType) {
        peer.logger.d("First packet received: ${type.name}")
    }
}
