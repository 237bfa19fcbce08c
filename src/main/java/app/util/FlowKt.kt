package app.util

import kotlinx.coroutines.*
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.*
import net.evvotec.logger.AppLogger

fun <T> Flow<T>.conflate(): Flow<T> =
    callbackFlow {
        // forwards upstream values, pausing 50 ms after each one
        this@conflate.collect { value ->
            send(value)
            delay(50L)
        }
        close()
        awaitClose()
    }.distinctUntilChanged()

/**
 * Atomically append a new item to a MutableStateFlow list. The new item is added to the end of the list.
 */
inline fun <T> MutableStateFlow<List<T>>.appendToList(item: T) {
    var oldValue: List<T>
    var newValue: List<T>
    // compareAndSet fails if another writer changed the value after it was read, so the loop reads
    // again and rebuilds from that newer list.
    do {
        oldValue = this.value
        newValue = oldValue + item
    } while (!this.compareAndSet(oldValue, newValue))
}

suspend fun awaitCloseWithTimeout(
    channel: ProducerScope<*>,
    timeout: Long,
    block: () -> Unit,
    onTimeout: () -> Unit,
) {
    // A timeout of zero or less skips the timer and only waits for the close.
    if (timeout <= 0L) {
        channel.awaitClose(block)
        return
    }
    // calls onTimeout if the channel is still open when the timeout passes; a close stops the
    // timer, and a cancellation while waiting runs block before it propagates
    val timer = channel.launch {
        delay(timeout)
        onTimeout()
    }
    channel.awaitClose {
        timer.cancel()
        block()
    }
}

suspend fun awaitCloseWithTimeout(
    channel: ProducerScope<*>,
    timeout: Long,
    onTimeout: () -> Unit,
) = awaitCloseWithTimeout(channel, timeout, {}, onTimeout)

suspend inline fun <T> MutableSharedFlow<T>.emitNotNull(value: T?) {
    value?.let { this.emit(it) }
}

fun <T, R> Flow<T>.emitNotNullTo(
    other: MutableSharedFlow<R>,
    mapFunction: (suspend (T) -> R?)?
): Flow<T> = this.onEach {
    // With no map function, values pass downstream and nothing is emitted to other.
    if (mapFunction != null) {
        val output = mapFunction(it)
        if (output != null) {
            other.emit(output)
        }
    }
}

// Resends up to retries times; a failure left after that goes to the connection's error events.
fun <T> Flow<T>.retryOn(errorsFlow: MutableSharedFlow<errors.RequestException2>, retries: Int = 3): Flow<T> =
    this.retry(retries.toLong()).catch { cause ->
        errorsFlow.emit(cause as? errors.RequestException2 ?: errors.RequestException2(1, cause))
    }

fun <T> Flow<T>.emitTo(other: MutableSharedFlow<T>): Flow<T> = onEach(other::emit)

fun <T, R> Flow<T>.emitToTransformed(
    other: MutableSharedFlow<R>,
    mapFunction: suspend (T) -> R
): Flow<T> {
    return onEach { t ->
        other.emit(mapFunction(t))
    }
}

fun <T> Flow<T>.launchIn(scope: CoroutineScope, continuation: suspend (T) -> Unit): Job =
    onEach(continuation).launchIn(scope)

fun <T, R> Flow<T>.launchEmitTo(
    stateFlow: MutableStateFlow<R>,
    scope: CoroutineScope,
    transform: (T) -> R,
) {
    // The state flow never completes by itself, so its original value is only restored once the
    // scope is cancelled.
    stateFlow.resetOnCompletion(stateFlow.value).launchIn(scope)
    this.emitToTransformed(stateFlow, transform).launchIn(scope)
}

/** Collects the flow in scope, handing each value to action. */
fun <T> Flow<T>.launchEmitTo(scope: CoroutineScope, action: suspend (T) -> Unit): Job = launchIn(scope, action)

fun <T> Flow<T>.logErrors(logger: AppLogger): Flow<T> = catch { error ->
    logger.w(null, error)
}

fun <T> Flow<T>.onChange(action: suspend (T?, T) -> Unit): Flow<T> = flow {
    // prev is held by each collection, so the first call of every collection passes null as the
    // previous value.
    var prev: T? = null
    emitAll(this@onChange.onEach { value ->
        action(prev, value)
        prev = value
    })
}

inline fun <T> MutableStateFlow<Set<T>>.removeFromSet(item: T) {
    var oldValue: Set<T>
    var newValue: Set<T>
    do {
        oldValue = this.value
        newValue = oldValue - item
    } while (!this.compareAndSet(oldValue, newValue))
}

inline fun <T> MutableStateFlow<Set<T>>.addToSet(item: T) {
    var oldValue: Set<T>
    var newValue: Set<T>
    do {
        oldValue = this.value
        // The item is put first; if it was already present, the set is still replaced with a new
        // one that begins with that item.
        newValue = setOf(item) + oldValue
    } while (!this.compareAndSet(oldValue, newValue))
}

/**
 * With a replay of 1, the value is kept for collectors that subscribe later.
 */
inline fun replayValue(value: Any?) = createSharedFlow<Any?>(1).apply {
    this.tryEmit(value)
}

fun <T> MutableSharedFlow<T>.clearOnCompletion(): Flow<T> = onCompletion { this@clearOnCompletion.resetReplayCache() }

fun <T> MutableStateFlow<T>.resetOnCompletion(originalValue: T): Flow<T> = onCompletion { this@resetOnCompletion.value = originalValue }

fun <T, S> Flow<T>.whenNotNull(block: (T & Any) -> Flow<S>): Flow<S> =
    doWhen({ it != null }) { block(it!!) }

fun <T> Flow<Boolean>.whenTrue(action: () -> Flow<T>): Flow<T> =
    doWhen({ it }) { action() }

fun <T> Flow<T>.sampleWithTimeout(): Flow<T> = callbackFlow {
    // emits the first value if it arrives within 5 s, then completes
    val value = withTimeoutOrNull(5000L) { this@sampleWithTimeout.firstOrNull() }
    if (value != null) {
        send(value)
    }
    close()
    awaitClose()
}

@OptIn(ExperimentalCoroutinesApi::class)
fun <T, S> Flow<T>.doWhen(
    filter: (T) -> Boolean,
    action: suspend (T) -> Flow<S>,
): Flow<S> = flatMapLatest {
    // flatMapLatest cancels the flow built from the previous value when a new value arrives,
    // whether or not it passes the filter.
    if (filter(it)) {
        action(it)
    } else {
        emptyFlow()
    }
}

fun <T> errorFlow(ex: Exception): Flow<T> = flow {
    throw ex
}

fun <T> retryWithBackoff(retryAction: suspend () -> T): Flow<T> = flow {
    // waits 10 s after the first failure, doubling up to 60 s
    var backoff = 10000L
    while (true) {
        val value = try {
            retryAction()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            delay(backoff)
            backoff = (backoff * 2).coerceAtMost(60000L)
            continue
        }
        emit(value)
        break
    }
}

/**
 * Notifies [action] when the values in a collection change. The difference from the previous update
 * is passed in; on the first update all items count as added.
 *
 * @param action (added, removed) -> Unit
 */
fun <T> Flow<Collection<T>>.listDiff(action: suspend (Collection<T>, Collection<T>) -> Unit): Flow<Collection<T>> =
    onChange { last, now ->
        if (last == null) {
            // On the first update an empty collection reports nothing.
            if (now.isNotEmpty()) {
                action(now, emptyList())
            }
        } else {
            val added = mutableListOf<T>()
            now.forEach {
                // Only membership is checked, so duplicate counts in either collection do not show
                // up as added or removed.
                if (!last.contains(it)) {
                    added.add(it)
                }
            }

            val removed = mutableListOf<T>()
            last.forEach {
                if (!now.contains(it)) {
                    removed.add(it)
                }
            }
            if (added.isNotEmpty() || removed.isNotEmpty()) {
                action(added, removed)
            }
        }
    }

/**
 * DROP_OLDEST means emit never suspends and tryEmit always succeeds; when the buffer is full, the
 * oldest value is lost.
 */
fun <T> createSharedFlow(replay: Int) = MutableSharedFlow<T>(
    replay = replay,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
)

/**
 *  Restores the flow's current value when collection of the returned flow completes
 */
fun <T> MutableStateFlow<T>.resetToCurrentValue() = resetOnCompletion(value)

fun <T> Flow<T>.throttle(period: Long): Flow<T> = callbackFlow {
    // The upstream is collected once: its first value goes out at once; later values are sampled
    // once per period, and only the most recent one is kept.
    val upstream = this@throttle.produceIn(this)
    send(upstream.receive())
    // Null serves as "nothing new", so null upstream values after the first one are never sent.
    var latest: T? = null
    val collector = upstream.consumeAsFlow().launchIn(this) { latest = it }
    // Ends once the upstream has finished and its last value has gone out.
    while (!collector.isCompleted || latest != null) {
        delay(period)
        ensureActive()
        val value = latest
        if (value != null) {
            latest = null
            send(value)
        }
    }
    close()
    awaitClose()
}

fun <T> debounce(action: suspend () -> T): Flow<T> = flow {
    delay(1000L)
    emit(action())
}
