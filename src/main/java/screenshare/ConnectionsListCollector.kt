/*
 * Turns each list of subscriber configurations into subscribers taken from the manager's cache and
 * sets every subscriber to spatial index 2 and quality 2. It then clears the cache and emits the
 * list downstream.
 */
package screenshare

import app.call.config.VideoSimulcastConfig
import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionsListCollector(
    private val downstream: FlowCollector<List<PeerConnectionSubscriber>>,
    private val manager: ScreenshareInManager
) : FlowCollector<List<ConfigurationSubscriberConnection>> {
    override suspend fun emit(value: List<ConfigurationSubscriberConnection>) {
        downstream.emit(value.map { configuration ->
            manager.cache.subscriberFor(configuration).apply {
                setSubscriberConfig(VideoSimulcastConfig(spatialIdx = 2, quality = 2))
            }
        }.also {
            // This runs only after every subscriber in the list has been fetched and configured,
            // and before the list is emitted.
            manager.cache.clear()
        })
    }
}
