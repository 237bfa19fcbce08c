/*
 * Reduces each emitted active session record to its RTC peer state, and forwards null when the
 * record itself is null.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord

class ScreenShareOutStateCollector(
    private val collector: FlowCollector<RtcPeerState?>
) : FlowCollector<ActiveSessionRecord?> {

    override suspend fun emit(value: ActiveSessionRecord?) {
        collector.emit(value?.peerState)
    }
}
