package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

internal fun <T> timerFlow(delayMillis: Long, block: suspend () -> T): Flow<T> {
    return flow {
        if (!coroutineContext.isActive) return@flow
        // The first value comes only after one full delay, so with 1000 ms the emissions fall at
        // about 1 s, 2 s, 3 s.
        delay(delayMillis)
        while (true) {
            coroutineContext.ensureActive()
            val stat = block()
            emit(stat)
            // Checked after emit so a cancellation during collection ends the loop before another
            // delay starts.
            if (!coroutineContext.isActive) break
            delay(delayMillis)
        }
    }
}

/**
 * Emits at most one batch: the launched coroutine runs once after delayMillis, and the flow then
 * stays open on awaitClose until the collector cancels it.
 */
internal fun <T> Flow<T>.toListWithDelay(delayMillis: Long): Flow<List<T>> = channelFlow {
    val lock = Any()
    var list: MutableList<T> = mutableListOf()
    launch {
        delay(delayMillis)
        // Take the collected values and start a fresh list for further ones
        val listValue: List<T> = list
        synchronized(lock) {
            list = mutableListOf()
        }
        ensureActive()
        if (listValue.isNotEmpty()) {
            send(listValue)
        }
    }
    // Collects the upstream in this scope; each value is added under the lock that guards swapping
    // the list.
    onEach { value: T ->
        synchronized(lock) { list.add(value) }
    }.launchIn(this)
    awaitClose()
}
