/*
 * Maps every chat message through toMeetingParticipant and emits exactly one model per input.
 */
package net.evvotec.anymeeting.meeting.data.repository

import chatdto.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participant.MeetingParticipantModel

class LastReceivedChatMessageFlowCollector<in T>(
    private val downstream: FlowCollector<MeetingParticipantModel>,
    private val mapper: ParticipantListMapper
) : FlowCollector<T> {
    /**
     * The cast targets a non-null type, so a value that is not a ChatMessage throws instead of
     * being skipped.
     */
    override suspend fun emit(value: T) =
        downstream.emit(mapper.toMeetingParticipant(value as ChatMessage))
}
