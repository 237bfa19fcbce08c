/*
 * Logs a chat history request failure as a warning tagged RequestChatHistory, without rethrowing
 * it.
 */
package app.chat.continuations

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun ChatManager.`requestChatHistory$errorHandler`(it: FlowCollector<Unit>, throwable: Throwable) {
    analytics.w("RequestChatHistory", throwable)
}
