/*
 * Passes on only the true values of an upstream Boolean flow, so an upstream that only ever sends
 * false emits nothing.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilterBooleanFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { cond ->
            if (cond) collector.emit(cond)
        }
    }
}
