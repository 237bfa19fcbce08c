package app.util

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

// Waits periodMillis, then emits the result of block; repeats while the collector stays active.
fun <T> timerFlow(periodMillis: Long, block: suspend () -> T): Flow<T> = flow {
    while (currentCoroutineContext().isActive) {
        delay(periodMillis)
        // A cancellation that arrives as the delay ends stops the loop before block runs, so no
        // extra call is made.
        currentCoroutineContext().ensureActive()
        emit(block())
    }
}
