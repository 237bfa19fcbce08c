/*
 * Adapts a flow of boxed values into MaxVideoFeed items, unboxing each one and leaving the first
 * field null; the source is collected only when this flow is collected.
 */
package app.network

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.call.media.MaxVideoFeed
import rtc.BoxedValue
import rtc.unbox

class VideoLimitFlow(private val source: Flow<BoxedValue>) : Flow<MaxVideoFeed> {

    class VideoLimitMapper(private val collector: FlowCollector<MaxVideoFeed>) : FlowCollector<BoxedValue> {
        override suspend fun emit(value: BoxedValue) {
            collector.emit(MaxVideoFeed(null, unbox(value)))
        }
    }

    override suspend fun collect(collector: FlowCollector<MaxVideoFeed>) {
        source.collect(VideoLimitMapper(collector))
    }
}
