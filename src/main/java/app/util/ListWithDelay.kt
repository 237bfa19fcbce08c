/*
 * Emits one list of whatever the upstream produced within delayMillis. The timer coroutine and the
 * upstream collector share buffer and closed under lock, so each value lands either in the sent
 * list or nowhere.
 */
package app.util

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

// Buffers the values collected during delayMillis and sends them once as a single list.
fun <T> Flow<T>.toListWithDelay(delayMillis: Long): Flow<List<T>> = channelFlow {
    val lock = Any()
    var buffer = mutableListOf<T>()
    var closed = false

    launch {
        delay(delayMillis)
        val result: MutableList<T>
        synchronized(lock) {
            result = buffer
            buffer = mutableListOf()
            closed = true
        }
        ensureActive()
        if (result.isNotEmpty()) send(result)
    }

    this@toListWithDelay
        .onEach { value ->
            synchronized(lock) { if (!closed) buffer.add(value) }
        }
        .launchIn(this)

    // The flow does not finish after the list is sent; it stays open until cancelled or the
    // upstream fails.
    awaitClose()
}
