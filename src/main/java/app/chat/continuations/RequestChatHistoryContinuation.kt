/*
 * Calls requestChatHistory again each time a Unit value arrives.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`requestChatHistory$continuation`(value: Unit) {
    this.requestChatHistory()
}
