/*
 * Callback that closes the producer channel with an IllegalStateException, so receivers fail.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.channels.ProducerScope

internal class AwaitFirstTimeoutAction(
    private val channel: ProducerScope<Any?>,
) : () -> Unit {
    override fun invoke() {
        channel.close(IllegalStateException("awaitFirst timeout"))
    }
}
