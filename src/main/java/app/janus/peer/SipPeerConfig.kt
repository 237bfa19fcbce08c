package app.janus.peer

import app.call.config.Participant
import app.call.config.SipIdentity
import app.janus.data.PluginData

/**
 * Plain holder for SIP setup.
 */
class SipPeerConfig(
    val peerConnection: PluginData,
    val attendantInfo: Participant,
    val sipInfo: SipIdentity,
    val sipEnabled: Boolean,
)
