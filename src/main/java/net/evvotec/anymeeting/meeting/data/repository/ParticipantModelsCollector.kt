/*
 * Maps each list of chat messages to participant models through the mapper and emits the result
 * downstream.
 */
package net.evvotec.anymeeting.meeting.data.repository

import chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.data.model.mapper.ParticipantListMapper
import participant.MeetingParticipantModel

class ParticipantModelsCollector(private val downstream: FlowCollector<List<MeetingParticipantModel>>,
private val mapper: ParticipantListMapper) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        // Messages that the mapper maps to null are dropped.
        downstream.emit(value.mapNotNull { mapper.map(it) })
    }

}
