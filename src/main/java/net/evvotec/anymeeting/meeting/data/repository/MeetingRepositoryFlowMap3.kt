/*
 * Presents an upstream flow of any element type as a flow of participant model lists, and does
 * nothing until collected.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participants.MeetingParticipantModel

class MeetingRepositoryFlowMap3<T>(
    private val flow: Flow<T>,
    private val mapper: ParticipantListMapper
) : Flow<List<MeetingParticipantModel>> {
    /**
     * Each collect call wraps this collector and the mapper in a new
     * MeetingRepositoryFlowMap3Collector, then collects the upstream flow through it.
     */
    override suspend fun collect(collector: FlowCollector<List<MeetingParticipantModel>>) {
        flow.collect(MeetingRepositoryFlowMap3Collector(collector, mapper))
    }
}
