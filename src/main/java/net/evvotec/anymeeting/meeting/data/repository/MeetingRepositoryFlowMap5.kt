/*
 * Presents an upstream flow of any element type as a flow of join request collections.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mappers.ParticipantSource
import requests.JoinRequest

class MeetingRepositoryFlowMap5<T>(
    private val flow: Flow<T>,
    private val source: ParticipantSource
) : Flow<Collection<JoinRequest>> {
    /**
     * Each collect re-collects the upstream through a new MeetingRepositoryFlowMap5Collector,
     * which expects every element to be a collection of participant records.
     */
    override suspend fun collect(collector: FlowCollector<Collection<JoinRequest>>) {
        flow.collect(MeetingRepositoryFlowMap5Collector(collector, source))
    }
}
