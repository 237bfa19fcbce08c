/*
 * Wraps a flow of active session lists so that collecting it yields ConnectionStats for one
 * session id, handing each list to ScreenShareDataCollector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import screenshare.ConnectionStats

class ScreenShareDataFlow(
    private val upstream: Flow<List<ActiveSessionRecord>>,
    private val repository: MeetingRepository,
    private val id: Long
) : Flow<ConnectionStats> {

    /**
     * Upstream is collected once per collect call.
     */
    override suspend fun collect(collector: FlowCollector<ConnectionStats>) {
        upstream.collect(
            ScreenShareDataCollector(
                collector = collector,
                repository = repository,
                id = id
            )
        )
    }
}
