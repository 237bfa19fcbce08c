package app.emoji3

import kotlinx.coroutines.flow.FlowCollector

// Errors from the raise-hand stream are ignored
suspend inline fun FlowCollector<*>.handle(error: Throwable) {
}
