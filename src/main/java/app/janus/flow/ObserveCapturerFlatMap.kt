/*
 * Relays error events from the current capturer into the collector; with no capturer it emits
 * nothing and returns at once, so callers see an empty stream.
 */
package app.janus.flow

import errors.WrappedException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import rtc.media.CaptureManager

class ObserveCapturerFlatMap :
    suspend (FlowCollector<WrappedException>, CaptureManager?) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<WrappedException>,
        capturer: CaptureManager?
    ) {

        collector.emitAll(

            capturer?.errorEvents
                ?: emptyFlow()
        )
    }
}
