package app.util

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach

/** A shared flow that replays its latest value and starts with value. */
fun <T> replayFlowOf(value: T): MutableSharedFlow<T> = createSharedFlow<T>(1).apply { tryEmit(value) }

/** Leaves out every emission equal to value. */
fun <T> Flow<T>.ignoreValue(value: T): Flow<T> = filter { it != value }

/** Leaves out the values a new collector gets replayed; only later emissions pass. */
fun <T> SharedFlow<T>.skipReplay(): Flow<T> = drop(replayCache.size)

/** Leaves out the value the state holds now; only later changes pass. */
fun <T> StateFlow<T>.skipCurrent(): Flow<T> = drop(1)

/** The changes of the state after its current value. */
fun <T> StateFlow<T>.changes(): Flow<T> = drop(1)

/** The latest values of all flows as one list; no flows give one empty list. */
inline fun <reified T> List<Flow<T>>.combineToList(): Flow<List<T>> =
    if (isEmpty()) flowOf(emptyList()) else combine(this) { it.toList() }

/** Emits each value into target as it passes. */
fun <T> Flow<T>.pipeTo(target: MutableSharedFlow<T>): Flow<T> = onEach { target.emit(it) }

/** Sets each value as the state of target as it passes. */
fun <T> Flow<T>.flowInScope(target: MutableStateFlow<T>): Flow<T> = onEach { target.value = it }

/** Maps each value with transform; a new value cancels the transform still running. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T, R> Flow<T>.mapAsync(transform: suspend (T) -> R): Flow<R> = mapLatest(transform)
