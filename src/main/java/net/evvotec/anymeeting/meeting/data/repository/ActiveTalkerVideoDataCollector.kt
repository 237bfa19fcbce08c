/*
 * Converts each active-session record into connection stats for the downstream collector, using
 * the repository's data mapper and the participants state read at that moment.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord
import video.ConnectionStats

class ActiveTalkerVideoDataCollector<T>(
    private val collector: FlowCollector<ConnectionStats>,
    private val repository: MeetingRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(
            repository.dataMapper.mapActiveTalkerVideoData(
                value as ActiveSessionRecord,
                repository.participantsState.value
            )
        )
    }
}
