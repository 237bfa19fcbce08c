/*
 * Emits value.isNotConnected() for each peer state. Equal results in a row are emitted again,
 * because nothing here filters duplicates.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

class MeetingRepositoryFlowMap7Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<RtcPeerState> {
    override suspend fun emit(value: RtcPeerState) {
        collector.emit(value.isNotConnected())
    }
}
