/*
 * Turns a flow of optional active session records into a Boolean flow that reports whether a
 * record is present.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord

class MeetingRepositoryFlowMap9(
    private val flow: Flow<ActiveSessionRecord?>
) : Flow<Boolean> {
    /**
     * Each collect re-collects the upstream through a new MeetingRepositoryFlowMap9Collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(MeetingRepositoryFlowMap9Collector(collector))
    }
}
