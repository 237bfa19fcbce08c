/*
 * Turns a flow of JSEP events into a flow of their Jsep payloads, one for each event, in the same
 * order and without filtering.
 */
package app.janus.peer

import app.janus.event.JanusEventJSEP
import janus.message.Jsep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AttendantInfoFlow(private val upstream: Flow<JanusEventJSEP>) : Flow<Jsep> {

    override suspend fun collect(collector: FlowCollector<Jsep>) {
        upstream.collect { collector.emit(it.jsep) }
    }
}
