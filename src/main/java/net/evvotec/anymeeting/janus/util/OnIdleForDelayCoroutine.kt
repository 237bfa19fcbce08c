/*
 * Per-item action that suspends for millis milliseconds and ignores the item.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.delay

internal class OnIdleForDelayCoroutine(
    private val millis: Long,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(it: Any?) {
        delay(millis)
    }
}
