/*
 * On a restart-video-play event, sends MarkerFour to the first current track of the sending
 * attendee; otherwise does nothing.
 */
package screenshare

import app.janus.peer.Marker
import janus.event.AttendeeEvent
import kotlinx.coroutines.flow.first

class RestartVideoHandler(private val manager: ScreenshareInManager) {

    suspend fun handle(event: AttendeeEvent) {
        if (event.type != "restart-video-play") return
        manager.videoTracks.first()
            ?.firstOrNull { it.configuration.attendeeId == event.fromAttendeeId }
            ?.sendCommand(Marker.MarkerFour)
    }
}
