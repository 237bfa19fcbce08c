/*
 * Runs each list of subscriber configurations through StatsMapper.toTimeRanges and emits the
 * result downstream, one output list per input list.
 */
package screenshare

import app.analytics3.StatsMapper
import app.janus.peer.ConfigurationSubscriberConnection
import kotlinx.coroutines.flow.FlowCollector

internal class EnabledConnectionsCollector(
    private val downstream: FlowCollector<List<ConfigurationSubscriberConnection>>,
    private val statsMapper: StatsMapper,
) : FlowCollector<List<ConfigurationSubscriberConnection>> {
    override suspend fun emit(value: List<ConfigurationSubscriberConnection>) {
        downstream.emit(statsMapper.toTimeRanges(value))
    }
}
