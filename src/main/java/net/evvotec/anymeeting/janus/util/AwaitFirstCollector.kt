/*
 * Waits for the source flow's first value, sends it into the channel, then closes the close
 * channel so the producer awaiting it can finish.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal class AwaitFirstCollector(
    private val channel: ProducerScope<Any?>,
    private val source: Flow<Any?>,
    private val closeChannel: ProducerScope<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // first() throws if the flow completes empty, so the close below is then skipped.
        channel.send(source.first())
        closeChannel.close()
    }
}
