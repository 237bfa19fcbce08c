/*
 * Emits true for each non-null session record and false for each null one, so downstream sees
 * presence and never the record itself.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord

class MeetingRepositoryFlowMap9Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<ActiveSessionRecord?> {
    override suspend fun emit(value: ActiveSessionRecord?) {
        collector.emit(value != null)
    }
}
