/*
 * Sets chatRoomState to null only when isEnabled is false; true or null leave it unchanged.
 */
package app.chat.continuations

internal suspend inline fun ChatManager.`observeSettings$clearer`(isEnabled: Boolean?) {
    if (isEnabled == false) {
        this.chatRoomState.value = null
    }
}
