/*
 * Exposes a flow of RTC peer states as a Boolean flow derived from each state's isNotConnected
 * result.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

class MeetingRepositoryFlowMap7(
    private val flow: Flow<RtcPeerState>
) : Flow<Boolean> {
    /**
     * Collecting delegates to the upstream through a new MeetingRepositoryFlowMap7Collector
     * wrapper.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(MeetingRepositoryFlowMap7Collector(collector))
    }
}
