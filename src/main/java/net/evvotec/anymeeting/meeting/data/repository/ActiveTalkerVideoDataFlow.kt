/*
 * Presents a flow of active-session records as a flow of connection stats. Each collect runs the
 * source through ActiveTalkerVideoDataCollector, so mapping happens once per emission.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import video.ConnectionStats

class ActiveTalkerVideoDataFlow(
    private val flow: Flow<ActiveSessionRecord>,
    private val repository: MeetingRepository
) : Flow<ConnectionStats> {

    override suspend fun collect(collector: FlowCollector<ConnectionStats>) =
        flow.collect(ActiveTalkerVideoDataCollector(collector, repository))
}
