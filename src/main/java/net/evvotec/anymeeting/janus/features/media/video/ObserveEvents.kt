/*
 * Reacts to node events. Only the restart-video-play type does anything: it sends a restart
 * command to the peer connection whose config id matches the event id.
 */
package net.evvotec.anymeeting.janus.features.media.video

import d9.NodeEvent
import fa.Command
import kotlinx.coroutines.flow.firstOrNull

class ObserveEvents(private val manager: VideoInManager) {
    suspend operator fun invoke(event: NodeEvent) {
        when (event.type) {
            "restart-video-play" -> {
                // Only the first value of the connections flow is read. If the flow emits nothing
                // or no id matches, the event is dropped.
                val connections = manager.peerConnections.firstOrNull()
                connections?.firstOrNull { it.config.id == event.id }?.sendCommand(Command.Restart)
            }
        }
    }
}
