/*
 * Clears the chat each time the loader receives a Unit signal.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeMessages$loader`(value: Unit) {
    this.clearChat()
}
