/*
 * Hands back the result of clearOnCompletion applied to errorsChannel.
 */
package app.chat.continuations

import app.util.clearOnCompletion

internal fun ChatManager.`$flow$lambda`(): Any {
    return this.errorsChannel.clearOnCompletion()
}
