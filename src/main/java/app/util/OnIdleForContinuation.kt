/*
 * Emits a value only after idleMillis passes with no newer upstream value, because each new value
 * cancels the delay still pending for the previous one.
 */
package app.util

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

fun <T : Any> Flow<T>.onIdleFor(idleMillis: Long): Flow<T> = flatMapLatest { event ->
    flowOf(event).onEach { delay(idleMillis) }
}
