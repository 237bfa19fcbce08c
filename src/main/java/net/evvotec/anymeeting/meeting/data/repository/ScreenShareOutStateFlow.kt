/*
 * Exposes the peer state of an upstream active session record as a flow of RtcPeerState values,
 * mapped value by value through ScreenShareOutStateCollector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord

class ScreenShareOutStateFlow(
    private val upstream: Flow<ActiveSessionRecord?>
) : Flow<RtcPeerState?> {

    override suspend fun collect(collector: FlowCollector<RtcPeerState?>) {
        upstream.collect(ScreenShareOutStateCollector(collector))
    }
}
