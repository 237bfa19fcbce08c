/*
 * Wraps an untyped upstream flow so each collect routes its values through a fresh
 * VideoInDataCollector, yielding ConnectionStats collections.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import stats.ConnectionStats

class VideoInDataFlow(private val flow: Flow<*>, private val repository: MeetingRepository) : Flow<Collection<ConnectionStats>> {
    override suspend fun collect(collector: FlowCollector<Collection<ConnectionStats>>) = flow.collect(VideoInDataCollector(collector, repository))
}
