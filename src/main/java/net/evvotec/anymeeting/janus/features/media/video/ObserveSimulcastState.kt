/*
 * Applies the simulcast state to every connection by asking for a policy based on the connection's
 * latest value and setting it as the room config.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import s9.SimulcastState

class ObserveSimulcastState {

    operator fun invoke(
        connections: List<PeerConnectionSubscriber>,
        simulcastState: SimulcastState
    ) {
        // An empty list changes nothing.
        connections.forEach { connection ->
            val config = simulcastState.policyFor(connection.latestValue)
            connection.setRoomConfig(config)
        }
    }
}
