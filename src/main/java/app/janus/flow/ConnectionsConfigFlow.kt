/*
 * Passes each collection of subscriber connections from upstream through
 * StatsMapper.mapNonNullRanges and re-emits the resulting list, one emission per upstream value,
 * in order.
 */
package app.janus.flow

import app.analytics3.StatsMapper
import app.janus.peer.ConfigurationSubscriberConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionsConfigFlow(

    private val upstream:
    Flow<Collection<ConfigurationSubscriberConnection>>

) : Flow<List<ConfigurationSubscriberConnection>> {

    override suspend fun collect(
        collector: FlowCollector<List<ConfigurationSubscriberConnection>>
    ) {

        upstream.collect { data ->

            collector.emit(
                StatsMapper.mapNonNullRanges(data)
            )
        }
    }
}
