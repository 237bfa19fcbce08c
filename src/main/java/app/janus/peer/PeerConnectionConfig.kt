package app.janus.peer

import app.call.config.Participant
import app.janus.data.PluginData
import attendee.ContentType

/**
 * Plain holder; the screen-share content type is null for the camera.
 */
class PeerConnectionConfig(
    val peerConnection: PluginData,
    val attendantInfo: Participant,
    val screenShare: ContentType?,
)
