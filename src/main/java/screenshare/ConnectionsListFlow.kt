/*
 * Acts as a cold flow: each collect collects the upstream configuration lists through a
 * ConnectionsListCollector bound to the same manager, so every emitted list holds cached,
 * configured subscribers.
 */
package screenshare

import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionsListFlow(
    private val upstream: Flow<List<ConfigurationSubscriberConnection>>,
    private val manager: ScreenshareInManager,
) : Flow<List<PeerConnectionSubscriber>> {
    override suspend fun collect(collector: FlowCollector<List<PeerConnectionSubscriber>>) {
        upstream.collect(ConnectionsListCollector(collector, manager))
    }
}
