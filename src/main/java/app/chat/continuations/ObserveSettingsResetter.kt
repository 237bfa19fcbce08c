/*
 * On an explicit false, clears the chat and sets loadingState to false; true or null do nothing.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeSettings$resetter`(isEnabled: Boolean?) {
    if (isEnabled == false) {
        this.clearChat()
        this.loadingState.value = false
    }
}
