/*
 * Builds a polling flow that runs block repeatedly and emits each result, waiting a little longer
 * before each call until a cap is reached.
 */
package app.util

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

internal fun <R> incrementalDelayFlow(
    delayMillis: Long,
    maxDelayMillis: Long,
    block: suspend () -> R
) = flow {
    val initialDelayMillis = delayMillis
    var nextDelay = initialDelayMillis
    while (currentCoroutineContext().isActive) {
        // The step is added before the first wait, so with delayMillis 100 and maxDelayMillis 500
        // the waits are 200, 300, 400, 500, 500.
        nextDelay += initialDelayMillis
        nextDelay = nextDelay.coerceAtMost(maxDelayMillis)
        delay(nextDelay)
        // Stops before block runs if the collector was cancelled during the wait.
        currentCoroutineContext().ensureActive()
        emit(block())
    }
}
