package analytics

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * Equality and hashing use type, state and id together. The type is the peer kind as
 * app.analytics3.statsFlow numbers it (1 SIP, 2/3 subscriber, 4/5 publisher).
 */
data class PeerInfo(val type:Int, val state:RtcPeerState, val id:Int)
