/*
 * Exposes a nullable typing-info flow as a nullable chat-recipient flow. On collect, each emission
 * is handed to ChatRecipientCollector, and null values upstream stay null downstream.
 */
package net.evvotec.anymeeting.meeting.data.repository

import chat.TypingInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mappers.ParticipantSource
import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient

class ChatRecipientFlow(
    private val flow: Flow<TypingInfo?>,
    private val participantSource: ParticipantSource
) : Flow<ChatRecipient?> {

    override suspend fun collect(collector: FlowCollector<ChatRecipient?>) =
        flow.collect(ChatRecipientCollector(collector, participantSource))
}
