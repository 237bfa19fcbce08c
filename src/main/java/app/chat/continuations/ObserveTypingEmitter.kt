/*
 * Emits false on errorsChannel for each Unit received from the typing flow.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeTyping$emitter`(value: Unit) {
    this.errorsChannel.emit(value = false)
}
