/*
 * Coroutine Flow helpers for polling on a fixed or growing delay, batching and throttling values,
 * and forwarding values or errors into shared and state flows. They also update list and set state
 * flows without locks and switch to inner flows by condition. The channel-based operators collect
 * the upstream in a child coroutine and keep the producer open with awaitClose until the collector
 * cancels. The state updaters copy the current value and retry compareAndSet, so concurrent
 * writers do not lose updates.
 */
package net.evvotec.anymeeting.janus.util

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.logger.AppLogger

/**
 * Waits one delay before the first call, then emits block's result after every later delay. With
 * the default of 1000, values arrive at about 1s, 2s and so on, plus the time block takes. The
 * flow never completes on its own.
 */
internal fun <T> timerFlow(delayMillis: Long = 1000, block: suspend () -> T): Flow<T> {
    return flow {
        if (!coroutineContext.isActive) return@flow
        delay(delayMillis)
        while (true) {
            coroutineContext.ensureActive()
            val stat = block()
            emit(stat)
            // Leaves the loop right after an emit that was cancelled, without starting another
            // delay.
            if (!coroutineContext.isActive) break
            delay(delayMillis)
        }
    }
}

/**
 * Gathers only the values that arrive in the first delayMillis and sends them once as a single
 * list. With 50, values at 10ms, 30ms and 70ms give one list of the first two; the third is
 * ignored because closed is set.
 */
internal fun <T> Flow<T>.toListWithDelay(delayMillis: Long = 50): Flow<List<T>> = channelFlow {
    val lock = Any()
    var list: MutableList<T> = mutableListOf()
    var closed = false
    launch {
        delay(delayMillis)
        // Take the collected values and start a fresh list for further ones
        val listValue: List<T> = list
        synchronized(lock) {
            list = mutableListOf()
            closed = true
        }
        // Stops before sending if the scope was cancelled during the delay; an empty window sends
        // nothing.
        ensureActive()
        if (listValue.isNotEmpty()) {
            send(listValue)
        }
    }
    onEach { value: T ->
        synchronized(lock) { if (!closed) list.add(value) }
    }.launchIn(this)
    awaitClose()
}

/**
 * Builds a new list each attempt and retries when another writer changed the value in between, so
 * concurrent appends are all kept.
 */
inline fun <reified T> MutableStateFlow<List<T>>.appendToStateList(item: T) {
    do {
        val oldValue = this.value
        val newValue = mutableListOf<T>().apply {
            addAll(oldValue)
            add(item)
        }
    } while (!this.compareAndSet(oldValue, newValue))
}

suspend fun ProducerScope<*>.awaitCloseWithTimeout(
    timeoutMs: Long,
    block: () -> Unit = {},
    onTimeout: () -> Unit
) {
    // A zero or negative timeout waits for close with no timer, and onTimeout never runs.
    if (timeoutMs <= 0) {
        awaitClose(block)
    } else {
        // onTimeout runs if the channel is still open when the timeout passes; a close stops the
        // timer, and a cancellation while waiting runs block before it propagates.
        val timer = launch {
            delay(timeoutMs)
            onTimeout()
        }
        awaitClose {
            timer.cancel()
            block()
        }
    }
}

/**
 * Emits only the first upstream value, and fails the collection with a timeout exception if none
 * arrives within timeoutMillis.
 */
fun <T> Flow<T>.awaitFirst(timeoutMillis: Long = 5000): Flow<T> = channelFlow {
    send(withTimeout(timeoutMillis) { this@awaitFirst.first() })
}

suspend fun <T> MutableSharedFlow<T>.emitIfNotNull(value: T?) {
    if (value != null) emit(value)
}

/**
 * Passes every value downstream unchanged and forwards only non-null transform results; a null
 * transform forwards nothing.
 */
fun <T, R : Any> Flow<T>.emitNotNullTo(
    other: MutableSharedFlow<R>,
    transform: (suspend (T) -> R?)?
): Flow<T> = onEach { value -> transform?.invoke(value)?.let { other.emit(it) } }

inline fun <reified T> Flow<T>.emitRequestErrors(
    errorsFlow: MutableSharedFlow<RequestError>,
    type: RequestError.Type
) = catch {
    // Records the upstream exception as a RequestError of the given type; the flow then completes
    // normally instead of rethrowing.
    errorsFlow.emit(RequestError(type, it))
}

fun <T> Flow<T>.emitTo(other: MutableSharedFlow<T>): Flow<T> = onEach { other.emit(it) }

fun <T, R> Flow<T>.emitTo(
    other: MutableSharedFlow<R>,
    transform: suspend (T) -> R
): Flow<T> = onEach { other.emit(transform(it)) }

fun <T> Flow<T>.launchOnEach(scope: CoroutineScope, action: suspend (T) -> Unit): Job =
    onEach(action).launchIn(scope)

fun <T> errorFlow(e: Exception) = flow<T> { throw e }

/**
 * Sends only full batches of exactly size; with size 3 and 7 values, two lists go out and the last
 * value is held. A fresh list replaces each sent one, so sent lists are not mutated.
 */
fun <T> Flow<T>.groupBySize(size: Int): Flow<List<T>> {
    return channelFlow {
        var list = ArrayList<T>()
        this@groupBySize.launchOnEach(this) {
            list.add(it)
            if (list.size == size) {
                send(list)
                list = ArrayList()
            }
        }
        awaitClose()
    }
}

/**
 * The delay grows by incrementMillis up to the cap; with 100, 50 and 300 the waits are 100, 150,
 * 200, 250, 300, 300.
 */
fun <T> incrementalDelayFlow(
    initialDelayMillis: Long,
    incrementMillis: Long,
    maxDelayMillis: Long,
    block: suspend FlowCollector<T>.() -> Unit
): Flow<T> {
    return flow {
        var currentDelay = initialDelayMillis
        while (currentCoroutineContext().isActive) {
            delay(currentDelay)
            currentCoroutineContext().ensureActive()
            block()
            currentDelay = (currentDelay + incrementMillis).coerceAtMost(maxDelayMillis)
        }
    }
}

/**
 * Reports additions and removals between consecutive collections; old [a,b] and new [b,c] give
 * added [c], removed [a]. The first non-empty value is reported as all added, and unchanged
 * membership reports nothing.
 */
fun <T> Flow<Collection<T>>.listDiff(
    onDiff: suspend (added: Collection<T>, removed: Collection<T>) -> Unit
): Flow<Collection<T>> = onChange { oldList, newList ->
    if (oldList == null) {
        if (newList.isNotEmpty()) {
            onDiff(newList, emptyList())
        }
    } else {
        val added = newList.filter { it !in oldList }
        val removed = oldList.filter { it !in newList }
        if (added.isNotEmpty() or removed.isNotEmpty()) {
            onDiff(added, removed)
        }
    }
}

/**
 * Passes any upstream throwable to the logger and completes normally.
 */
fun <T: Any> Flow<T>.logErrors(logger: AppLogger) = this.catch { throwable ->
    logger.w(null, throwable)
}

fun <T : Any> Flow<T>.onChange(action: suspend (old: T?, new: T) -> Unit): Flow<T> = flow {
    // Held by each collection of the returned flow, so every collector's first old value is null.
    var oldValue: T? = null
    // The action runs before each value goes downstream, with the previous value or null.
    emitAll(this@onChange.onEach {
        action(oldValue, it)
        oldValue = it
    })
}

inline fun <reified T> MutableStateFlow<Set<T>>.removeFromStateSet(item: T) {
    do {
        val oldValue = this.value
        val newValue = mutableSetOf<T>().apply {
            addAll(oldValue)
            remove(item)
        }
    } while (!this.compareAndSet(oldValue, newValue))
}

/**
 * With the LinkedHashSet from mutableSetOf, the item comes first in iteration order, and an
 * existing item moves to the front.
 */
inline fun <reified T> MutableStateFlow<Set<T>>.addToStateSet(item: T) {
    do {
        val oldValue = this.value
        val newValue = mutableSetOf<T>().apply {
            add(item)
            addAll(oldValue)
        }
    } while (!this.compareAndSet(oldValue, newValue))
}

/**
 * DROP_OLDEST keeps emit from suspending; the library rejects it when replay is zero with no extra
 * buffer, so replay must be positive.
 */
fun <T> createSharedFlow(replay: Int) = MutableSharedFlow<T>(
    replay = replay,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
)

fun <T> createSharedFlowWith(value: T): MutableSharedFlow<T> {
    // tryEmit succeeds because the buffer drops instead of suspending, so value becomes the
    // replayed one.
    return createSharedFlow<T>(replay = 1).apply { tryEmit(value) }
}

/**
 * Clears the replay cache when the returned flow completes or is cancelled, so later subscribers
 * get no old values.
 */
fun <T> MutableSharedFlow<T>.resetOnCompletion(): Flow<T> =
    onCompletion { resetReplayCache() }

/**
 * The default restore value is read when this is called, not when collection ends.
 */
fun <T> MutableStateFlow<T>.resetOnCompletion(value: T = this.value): Flow<T> {
    return onCompletion { this@resetOnCompletion.value = value }
}

fun <T, R> launchEmit(
    flow: Flow<T>,
    stateFlow: MutableStateFlow<R>,
    scope: CoroutineScope,
    transform: (T) -> R
) {
    // A state flow never completes on its own, so this only restores the value captured here once
    // the scope is cancelled.
    stateFlow.resetOnCompletion(stateFlow.value).launchIn(scope)
    flow.emitTo(stateFlow, transform).launchIn(scope)
}


fun <T, S> Flow<T?>.whenNotNull(block: (T) -> Flow<S>): Flow<S> =
    doWhen({ it != null }) { block.invoke(it!!) }

fun <T> Flow<Boolean>.whenTrue(block: () -> Flow<T>): Flow<T> =
    doWhen({ it }) { block.invoke() }

/**
 * flatMapLatest cancels the previous inner flow on every new value; a value failing the filter
 * switches to an empty flow.
 */
fun <T, S> Flow<T>.doWhen(filter: (T) -> Boolean, block: suspend (T) -> Flow<S>): Flow<S> =
    flatMapLatest { if (filter(it)) block(it) else emptyFlow() }

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Flow<T>.throttle(millis: Long) = channelFlow {
    // Emit the first value right away so there is no wait before the first time. The upstream is
    // collected once, through this channel.
    val upstream = this@throttle.produceIn(this)
    // Fails with the channel's closed exception if the upstream completes without any value.
    send(upstream.receive())
    // Written by the collector launched below and read by this loop, so the newest value since the
    // last tick wins and older ones are dropped.
    var latestValue: T? = null
    val collector = upstream.consumeAsFlow().launchOnEach(this) { latestValue = it }
    // Ends once the upstream has finished and its last value has gone out.
    while (!collector.isCompleted || latestValue != null) {
        delay(millis)
        ensureActive()
        latestValue?.let { value ->
            latestValue = null
            send(value)
        }
    }
    // Closing the channel lets awaitClose return and completes the flow.
    close()
    awaitClose()
}
