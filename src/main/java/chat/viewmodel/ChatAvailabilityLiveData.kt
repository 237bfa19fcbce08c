/*
 * Combines two lists into one flag by remembering whether each source is empty and emitting their
 * OR after every change.
 */
package chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import chat.ChatMessage
import chat.ChatNotice

/**
 * Whether the chat panel has anything to list: a message, or an undelivered message of this user.
 */
class ChatAvailabilityLiveData(
    messages: LiveData<List<ChatMessage>>,
    undelivered: LiveData<List<ChatNotice>>
) : MediatorLiveData<Boolean>() {
    private var hasMessages = false
    private var hasUndelivered = false

    init {
        addSource(messages) { onChatMessagesChanged(it) }
        addSource(undelivered) { onUndeliveredMessagesChanged(it) }
    }

    fun onChatMessagesChanged(list: List<*>?) {
        // A null list counts as empty, so the flag turns false only when both latest lists are
        // null or empty.
        hasMessages = !list.isNullOrEmpty()
        value = hasMessages || hasUndelivered
    }

    fun onUndeliveredMessagesChanged(list: List<*>?) {
        hasUndelivered = !list.isNullOrEmpty()
        value = hasMessages || hasUndelivered
    }
}
