/*
 * Treats the connection as initialised only when it is connected and the SIP peer state also
 * reports connected.
 */
package net.evvotec.anymeeting.meeting.data.repository

import mappers.ConferenceStateSource
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

private fun ConferenceStateSource.transformConnectionInitState(
    isConnected: Boolean,
    sipState: RtcPeerState
): Boolean {
    return isConnected && sipState.isConnected()
}
