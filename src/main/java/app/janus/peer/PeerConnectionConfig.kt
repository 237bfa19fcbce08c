package app.janus.peer

import app.call.config.Participant
import app.janus.data.PluginData
import attendee.ContentType

/**
 * Plain holder; media constraints may be null.
 */
class PeerConnectionConfig(
    val peerConnection: PluginData,
    val attendantInfo: Participant,
    val mediaConstraints: ContentType?,
)
