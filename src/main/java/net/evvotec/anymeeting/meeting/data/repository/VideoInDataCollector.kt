/*
 * Maps each emitted connection list to ConnectionStats through the repository's mapper. It pairs
 * the list with whatever connectionsState holds at that moment, then emits the result.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import stats.ConnectionStats

class VideoInDataCollector<T>(private val collector: FlowCollector<Collection<ConnectionStats>>, private val repository: MeetingRepository) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val stats = repository.mapper.mapConnections(value as List<Nothing>, repository.connectionsState.value)
        collector.emit(stats)
    }
}
