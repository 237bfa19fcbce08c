/*
 * Value record pairing a peer's type and state with its id.
 */
package analytics

import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo.Type as PeerType
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

data class PeerInfo(val type:PeerType, val state:RtcPeerState, val id:Int)
