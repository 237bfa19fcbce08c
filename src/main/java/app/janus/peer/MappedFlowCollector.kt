package app.janus.peer

import janus.message.Jsep
import kotlinx.coroutines.flow.FlowCollector

class MappedFlowCollector<T>(
    private val downstream: FlowCollector<Jsep>,
    private val attendee: Jsep
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each incoming flag is mapped to the same description, whatever its value
        value as Boolean
        downstream.emit(attendee)
    }
}
