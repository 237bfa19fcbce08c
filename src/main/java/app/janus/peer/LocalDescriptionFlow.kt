/*
 * Turns a flow of Janus events into their JSEP payloads. Collecting wraps the downstream
 * collector, so each event is passed on in order as its jsep field.
 */
package app.janus.peer

import app.janus.event.JanusEventJSEP
import janus.message.Jsep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class JoinRoomJsepFlow(private val source: Flow<JanusEventJSEP>) : Flow<Jsep> {
    override suspend fun collect(collector: FlowCollector<Jsep>) {
        source.collect(JoinRoomCollector(collector))
    }

    class JoinRoomCollector<T>(
        private val downstream: FlowCollector<Jsep>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            // The cast throws if the source emits anything other than a JanusEventJSEP.
            downstream.emit((value as JanusEventJSEP).jsep)
        }
    }
}
