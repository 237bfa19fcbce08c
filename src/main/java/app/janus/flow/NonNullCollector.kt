/*
 * Drops null values and forwards the rest, so downstream only sees true or false.
 */
package app.janus.flow

import kotlinx.coroutines.flow.FlowCollector

class NonNullCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value != null) collector.emit(value)
    }
}
