/*
 * Replaces chatItemsState with a list made from the values of the typing-attendee map.
 */
package app.chat.continuations

import chat.AttendeesTypingArray

internal suspend inline fun ChatManager.`observeTyping$usersUpdater`(it: AttendeesTypingArray) {
    this.chatItemsState.value = it.getAttendeesTyping().values.toList()
}
