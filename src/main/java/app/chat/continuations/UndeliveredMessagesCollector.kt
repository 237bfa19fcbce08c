/*
 * Collects emitted message lists, marks each message as the user's own when its email equals the
 * logged-in attendant's email, then publishes the list to the chat manager's message state.
 */
package app.chat.continuations

import chat.ChatMessage
import connection.AttendantLoginInfo
import kotlinx.coroutines.flow.FlowCollector

internal class UndeliveredMessagesCollector<in T>(
    private val chatManager: ChatManager,
    private val userIdProvider: AttendantLoginInfo
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val messages = value as List<ChatMessage>
        messages.forEach {
            val userId = userIdProvider.email
            it.isUserMessage = it.email == userId
        }
        chatManager.chatMessagesState.value = messages
    }
}
