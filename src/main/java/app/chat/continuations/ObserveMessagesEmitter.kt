/*
 * Emits Unit on messageSentChannel for each sent text, ignoring the text itself.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeMessages$emitter`(text: String) {
    this.messageSentChannel.emit(value = Unit)
}
