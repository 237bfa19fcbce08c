/*
 * Suspends until the receiver flow emits its first value and returns it, passing the value through
 * a produced channel whose single received element is the result.
 */
package app.util

import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal suspend fun <T : Any> Flow<T>.awaitFirst(timeoutMillis: Long): T? = coroutineScope {
    produce<T?> {
        this@awaitFirst.launchOn(this) {
            send(this@awaitFirst.first())
            close()
        }
        awaitCloseWithTimeout(timeoutMillis) {
            // Closing with a cause makes the pending receive below throw that exception instead of
            // returning a value.
            close(IllegalStateException("awaitFirst timeout"))
        }
    }.receive()
}
