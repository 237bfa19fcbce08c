/*
 * Forwards each participant model list downstream after mapper.toUiModels converts it, so each
 * input list gives one output list.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participants.MeetingParticipantModel
import participants.ParticipantUiModel

class MeetingRepositoryFlowMap4Collector(
    private val collector: FlowCollector<List<ParticipantUiModel>>,
    private val mapper: ParticipantListMapper
) : FlowCollector<List<MeetingParticipantModel>> {
    /**
     * The mapper runs inside emit, so an exception from it propagates back into the upstream
     * collect and ends that collection.
     */
    override suspend fun emit(value: List<MeetingParticipantModel>) {
        collector.emit(mapper.toUiModels(value))
    }
}
