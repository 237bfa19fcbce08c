/*
 * Builds ConnectionStats for each incoming session record, which may be null, by combining it with
 * the repository's active-sessions state as read at that emission.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import model.ConnectionStats

internal class PrimaryScreenShareDataCollector(
    private val downstream: FlowCollector<ConnectionStats>,
    private val repository: MeetingRepository,
) : FlowCollector<ActiveSessionRecord?> {

    override suspend fun emit(value: ActiveSessionRecord?) {
        downstream.emit(
            repository.mapper().toConnectionStats(value, repository.activeSessionsState().value)
        )
    }
}
