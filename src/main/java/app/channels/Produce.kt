/*
 * Launches a producer coroutine that owns a new channel and returns it as a ReceiveChannel, and
 * lets the producer body suspend until that channel closes. awaitClose registers on the scope's
 * close event and then runs its cleanup block however the wait ends.
 */
package app.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

suspend inline fun ProducerScope<*>.awaitClose() {
    awaitClose { /* クローズ時には何もしない */ }
}

suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // The producer scope must itself be the current Job, so a call from any other coroutine fails
    // here.
    check(coroutineContext[Job] === this) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // Runs whether the wait resumed on close or was cancelled.
        block()
    }
}

fun <E> CoroutineScope.produce(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
        start: CoroutineStart,
        onCompletion: CompletionHandler?,
        block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
        val channel = Channel<E>(capacity, onBufferOverflow)
        val newContext = newCoroutineContext(context)
        val coroutine = ProducerCoroutine(newContext, channel)
        if (onCompletion != null)
            coroutine.invokeOnCompletion(handler = onCompletion)
        // The coroutine is passed as the receiver, so block sees it as its ProducerScope.
        coroutine.start(start, coroutine, block)
        return coroutine
}
