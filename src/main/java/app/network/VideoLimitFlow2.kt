/*
 * Turns a flow of JSON arrays into a flow of MaxVideoFeed values. Each collect subscribes to the
 * source and wraps the downstream collector in Collector. Collector converts every array as it
 * arrives and forwards the result in order.
 */
package app.network

import app.analytics3.PauseChecker
import app.call.media.MaxVideoFeed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

internal class VideoLimitFlow2(private val source: Flow<JsonArray>) : Flow<MaxVideoFeed> {

    private class Collector(
        private val collector: FlowCollector<MaxVideoFeed>,
        private val pauseChecker: PauseChecker,
    ) : FlowCollector<JsonArray> {

        /**
         * For [true, 9] this emits isLimitReached=true, max=9. For ["x"] both fields are null,
         * because "x" is not a boolean and index 1 is missing.
         */
        override suspend fun emit(value: JsonArray) {
            // The array holds [limit reached, max video feeds]; missing or non-primitive entries map to null
            val maxVideoFeed = MaxVideoFeed(
                isLimitReached = (value.getOrNull(0) as? JsonPrimitive)?.booleanOrNull,
                max = (value.getOrNull(1) as? JsonPrimitive)?.intOrNull,
            )
            // Emitting suspends until the downstream collector returns, so the source advances at
            // the collector's pace.
            collector.emit(maxVideoFeed)
        }
    }

    override suspend fun collect(collector: FlowCollector<MaxVideoFeed>) {
        val c = PauseChecker
        // Every collect builds a new Collector, so separate collections share no conversion state.
        source.collect(Collector(collector, c))
    }
}
