/*
 * When value is true, requests chat history and then retries pending messages; false does nothing.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeMessages$collector`(value: Boolean) {
    if (!value) {
        return
    }
    this.requestChatHistory()
    this.retryPendingMessages()
}
