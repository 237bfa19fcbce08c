/*
 * Turns a flow of requests into a flow of BelmeVanEvents by collecting the upstream through a
 * wrapping collector that asks AnalyticsEventFactory for an event per request.
 */
package app.analytics.meeting

import app.analytics3.AnalyticsEventFactory
import app.janus.message.Request
import belmevan.BelmeVanEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<@JvmSuppressWildcards Request>
) : Flow<BelmeVanEvent> {

    /**
     * Each collect builds a new wrapper, so collections share no state and the upstream is
     * collected once per downstream collector.
     */
    override suspend fun collect(collector: FlowCollector<BelmeVanEvent>) {
        upstream.collect(MappedFlowCollector(collector, AnalyticsEventFactory))
    }

    // Maps each request to an event and drops requests that produce none
    class MappedFlowCollector(
        private val collector: FlowCollector<BelmeVanEvent>,
        private val factory: AnalyticsEventFactory
    ) : FlowCollector<Request> {
        override suspend fun emit(value: Request) {
            factory.createMessageEvent(value)?.let { collector.emit(it) }
        }
    }
}
