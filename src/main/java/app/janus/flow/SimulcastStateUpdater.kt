/*
 * Looks up the simulcast config for each subscriber's stream id and applies it to that subscriber,
 * in list order.
 */
package app.janus.flow

import app.call.config.SimulcastConfigs
import app.janus.peer.PeerConnectionSubscriber

internal class SimulcastStateUpdater {
    suspend operator fun invoke(
        connections: List<PeerConnectionSubscriber>,
        mapper: SimulcastConfigs,
    ) {
        connections.forEach { connection ->
            val config = mapper.getConfig(connection.streamId)
            connection.setSubscriberConfig(config)
        }
    }

}
