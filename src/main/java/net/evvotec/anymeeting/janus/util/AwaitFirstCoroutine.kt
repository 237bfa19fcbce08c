/*
 * Producer body that starts the first-value collector, then keeps the producer open until it is
 * closed or the timeout passes.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

internal class AwaitFirstCoroutine(
    private val source: Flow<Any?>,
    private val timeoutMillis: Long,
) : suspend (ProducerScope<Any?>) -> Unit {
    override suspend operator fun invoke(scope: ProducerScope<Any?>) {
        source.launchIn(scope, AwaitFirstCollector(scope, source, scope))
        // The action given here closes the channel with an IllegalStateException.
        scope.awaitCloseWithTimeout(
            timeoutMillis,
            AwaitFirstTimeoutAction(channel = scope),
        )
    }
}
