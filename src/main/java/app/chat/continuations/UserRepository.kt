/*
 * Exposes chat state as flows: plain Flows for lists, loading and unread state, SharedFlows for
 * one-off sent and error events, and MutableStateFlows for the room and pending messages.
 * syncHistory and sendMessage suspend.
 */
package app.chat.continuations

import app.call.participants.ParticipantListener
import chat.ChatMessage
import chat.ChatMessageToSend
import chat.ChatRecipient
import chat.TypingAttendant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The meeting chat as the repository sees it; ChatManager implements it and MeetingManager starts
 * it through ParticipantListener.
 */
interface UserRepository : ParticipantListener {
    fun getChatItems(): Flow<List<TypingAttendant>>
    fun getMessageSentEvents(): SharedFlow<Unit>
    fun getMessageErrors(): SharedFlow<ChatMessage>
    fun getChatMessages(): Flow<List<ChatMessage>>
    fun getLoading(): Flow<Boolean>
    fun getUnreadMessages(): Flow<Boolean>
    /**
     * Returned mutable, so callers can write the room directly as well as through setChatRoom.
     */
    fun getChatRoom(): MutableStateFlow<ChatRecipient?>
    fun getPendingMessages(): MutableStateFlow<List<ChatMessageToSend>>
    fun setTimestamp(value: Long)
    fun setChatRoom(room: ChatRecipient)
    fun reset()
    suspend fun syncHistory()
    suspend fun sendMessage(message: ChatMessageToSend)
}
