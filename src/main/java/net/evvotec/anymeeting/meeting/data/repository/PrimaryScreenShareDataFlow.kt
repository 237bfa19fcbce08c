/*
 * Maps a flow of nullable session records to ConnectionStats; collecting it collects the upstream
 * through a PrimaryScreenShareDataCollector, so output appears only when the upstream emits.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import model.ConnectionStats

internal class PrimaryScreenShareDataFlow(
    private val upstream: Flow<ActiveSessionRecord?>,
    private val repository: MeetingRepository,
) : Flow<ConnectionStats> {
    override suspend fun collect(collector: FlowCollector<ConnectionStats>) {
        upstream.collect(PrimaryScreenShareDataCollector(collector, repository))
    }
}
