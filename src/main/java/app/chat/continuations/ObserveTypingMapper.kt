/*
 * When enabled, yields the recipient id, or 0 without a recipient; when disabled, yields null.
 */
package app.chat.continuations

import chat.ChatRecipient

internal suspend inline fun `observeTyping$mapper`(enabled: Boolean, recipient: ChatRecipient?): Long? {
    return if (enabled == true) recipient?.getId() ?: 0L else null
}
