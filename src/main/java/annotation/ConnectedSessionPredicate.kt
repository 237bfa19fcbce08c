/*
 * Predicate that keeps only peer states reporting themselves as connected.
 */
package annotation

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

internal val ConnectedSessionPredicate = { state: RtcPeerState -> state.isConnected() }
