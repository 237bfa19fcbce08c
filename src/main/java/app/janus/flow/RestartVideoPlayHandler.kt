/*
 * Acts only on restart-video-play attendee events. It reads one snapshot of the manager's shared
 * state and sends Marker.RestartPublish to the connection whose config id matches the sender. If
 * the state flow is empty or no connection matches, nothing is sent.
 */
package app.janus.flow

import app.janus.peer.Marker
import janus.event.AttendeeEvent
import kotlinx.coroutines.flow.firstOrNull

internal class RestartVideoPlayHandler(
    private val manager: VideoInManager,
) {
    suspend operator fun invoke(event: AttendeeEvent) {
        if (event.type != "restart-video-play")
            return
        val values = manager.getSharedState().firstOrNull()
        val peer = values?.find { conn ->
            conn.getConfigId() == event.fromAttendeeId
        }
        peer?.sendCommand(Marker.RestartPublish)
    }

}
