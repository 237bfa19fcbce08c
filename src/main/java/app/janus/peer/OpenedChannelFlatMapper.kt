/*
 * Gives a flatMap-style transform that turns a stream of data channel states into emissions of the
 * channel it was built with.
 */
package app.janus.peer

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import rtc.media.DataChannelWrapper

// Emits the channel itself once its state is OPEN, nothing otherwise.
class OpenedChannelFlatMapper(private val channel: DataChannelWrapper) :
    suspend FlowCollector<Any?>.(DataChannelWrapper.State) -> Unit {

    override suspend fun invoke(
        flowCollector: FlowCollector<Any?>,
        state: DataChannelWrapper.State,
    ) {
        // emitAll of emptyFlow returns without emitting, so any state other than OPEN adds
        // nothing, while each repeated OPEN emits the channel again.
        flowCollector.emitAll(
            when (state) {
                DataChannelWrapper.State.OPEN -> flowOf(channel)
                else -> emptyFlow()
            }
        )
    }
}
