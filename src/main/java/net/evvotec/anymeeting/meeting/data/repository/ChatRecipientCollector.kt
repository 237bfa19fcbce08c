/*
 * Maps each typing-info value to a chat recipient built from its id and name, then emits it. A
 * null value is passed on as a null recipient.
 */
package net.evvotec.anymeeting.meeting.data.repository

import chat.TypingInfo
import kotlinx.coroutines.flow.FlowCollector
import mappers.ParticipantSource
import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient

class ChatRecipientCollector<T>(
    private val collector: FlowCollector<ChatRecipient?>,
    private val participantSource: ParticipantSource
) : FlowCollector<T> {

    override suspend fun emit(value: T) =
        collector.emit((value as TypingInfo?)?.let { ChatRecipient(it.id, it.name) })
}
