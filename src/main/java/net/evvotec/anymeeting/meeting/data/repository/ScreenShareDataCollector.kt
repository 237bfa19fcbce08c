/*
 * Converts each emitted list of active session records into ConnectionStats for the record whose
 * id matches.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import screenshare.ConnectionStats

class ScreenShareDataCollector(
    private val collector: FlowCollector<ConnectionStats>,
    private val repository: MeetingRepository,
    private val id: Long
) : FlowCollector<List<ActiveSessionRecord>> {

    override suspend fun emit(value: List<ActiveSessionRecord>) {
        // If no record matches, a null session is passed; activeSessions comes from the
        // repository's current value, not from the emitted list.
        collector.emit(
            repository.statsConverter.convert(
                session = value.find { it.id == id },
                activeSessions = repository.activeSessions.value
            )
        )
    }
}
