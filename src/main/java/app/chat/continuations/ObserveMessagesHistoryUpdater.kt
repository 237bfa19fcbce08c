/*
 * Marks an incoming message as the user's own when its email equals the logged-in email, appends
 * it to chatMessagesState, and emits only messages not from the user on messageErrorsChannel.
 */
package app.chat.continuations

import app.util.appendToList
import chat.ChatMessage

internal suspend inline fun ChatManager.`observeMessages$historyUpdater`(it: ChatMessage) {
    val userEmail: String? = this.chatService.getLoginInfo()?.getEmail()
    it.setUserMessage(it.getEmail() == userEmail)
    this.chatMessagesState.appendToList(value = it)
    if (!it.isUserMessage()) {
        this.messageErrorsChannel.emit(value = it)
    }
}
