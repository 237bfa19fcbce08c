/*
 * The chat contract mixes LiveData for observed state, suspend calls for sending and clearing, and
 * plain calls for local choices.
 */
package meeting.chat.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import chat.ChatMessage
import chat.ChatNotice
import chat.ChatRecipient
import chat.TypingAttendant

/**
 * The meeting chat as the chat screens and the conference service use it: messages, notices,
 * typing attendees, the chosen recipient, and sending. MeetingRepositoryWrapper implements it.
 */
interface PinControllerProvider {
    /**
     * Exposed as MutableLiveData, so callers as well as the implementation can post a new value to
     * it.
     */
    val scrollTarget: MutableLiveData<Event<Int>>

    suspend fun sendMessage(message: String, recipient: ChatRecipient?)

    suspend fun sendTypingEvent()

    val typingAttendees: LiveData<List<TypingAttendant>>

    val loadingState: LiveData<Boolean>

    val chatMessages: LiveData<List<ChatMessage>>

    /**
     * A null recipient is accepted both here and in sendMessage.
     */
    fun setSelectedRecipient(recipient: ChatRecipient?)

    suspend fun clearChat()

    val selectedMessage: LiveData<ChatRecipient>

    val notices: LiveData<List<ChatNotice>>

    fun markSeen(time: Long)

    val isEveryoneAllowed: LiveData<Boolean>
}
