/*
 * Turns each received chat message into a MeetingParticipantModel using the given
 * ParticipantListMapper. Every collect runs the source again with a new
 * LastReceivedChatMessageFlowCollector, so nothing is shared between collectors.
 */
package net.evvotec.anymeeting.meeting.data.repository

import chatdto.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participant.MeetingParticipantModel

class LastReceivedChatMessageFlow(
    private val source: Flow<ChatMessage>,
    private val mapper: ParticipantListMapper
) : Flow<MeetingParticipantModel> {
    override suspend fun collect(collector: FlowCollector<MeetingParticipantModel>) =
        source.collect(LastReceivedChatMessageFlowCollector(collector, mapper))
}
