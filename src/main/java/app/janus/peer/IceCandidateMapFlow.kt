/*
 * Re-emits the jsep of each incoming JSEP event, one per event and in order, with no filtering.
 */
package app.janus.peer

import app.janus.event.JanusEventJSEP
import janus.message.Jsep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IceCandidateMapFlow(private val source: Flow<JanusEventJSEP>) : Flow<Jsep> {
   override suspend fun collect(collector: FlowCollector<Jsep>) {
      source.collect { event ->
         collector.emit(event.jsep)
      }
   }
}
