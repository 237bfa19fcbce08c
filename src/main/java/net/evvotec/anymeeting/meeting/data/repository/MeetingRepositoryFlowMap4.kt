/*
 * Turns a flow of participant model lists into a flow of UI model lists, with the mapper
 * converting each list as it passes.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participants.MeetingParticipantModel
import participants.ParticipantUiModel

class MeetingRepositoryFlowMap4(
    private val flow: Flow<List<MeetingParticipantModel>>,
    private val mapper: ParticipantListMapper
) : Flow<List<ParticipantUiModel>> {
    /**
     * Each call re-collects the upstream flow through a new MeetingRepositoryFlowMap4Collector, so
     * collectors keep no state and share none with each other.
     */
    override suspend fun collect(collector: FlowCollector<List<ParticipantUiModel>>) {
        flow.collect(MeetingRepositoryFlowMap4Collector(collector, mapper))
    }
}
