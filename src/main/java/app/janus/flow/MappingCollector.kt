/*
 * Maps each E2EE state to whether it has a salt and emits that Boolean downstream in order.
 */
package app.janus.flow

import app.call.media.E2eeState
import kotlinx.coroutines.flow.FlowCollector

class MappingCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<E2eeState> {
    override suspend fun emit(value: E2eeState) {
        collector.emit(value.hasSalt())
    }
}
