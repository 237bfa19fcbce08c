/*
 * Acts as a cold flow that collects upstream configuration lists through
 * EnabledConnectionsCollector with the StatsMapper object, so every list is emitted after being
 * mapped by toTimeRanges.
 */
package screenshare

import app.analytics3.StatsMapper
import app.janus.peer.ConfigurationSubscriberConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EnabledConnectionsFlow(
    private val upstream: Flow<List<ConfigurationSubscriberConnection>>,
) : Flow<List<ConfigurationSubscriberConnection>> {
    override suspend fun collect(collector: FlowCollector<List<ConfigurationSubscriberConnection>>) {
        upstream.collect(EnabledConnectionsCollector(collector, StatsMapper))
    }
}
