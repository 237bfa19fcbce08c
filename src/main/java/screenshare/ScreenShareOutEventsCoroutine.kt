/*
 * Routes attendee events for an outgoing screen share by type. Two types act on the current
 * session, if one exists, and a forced screen mute is reported. Any other type is ignored.
 */
package screenshare

import janus.event.AttendeeEvent
import app.janus.peer.Marker
import kotlinx.coroutines.flow.first
import video.ScreenShareDisableReason

class ScreenShareOutEventsCoroutine(private val manager: ScreenShareOutManager) {

    suspend operator fun invoke(event: AttendeeEvent) {
        when (event.type) {
            "request-key-frame" -> {
                manager.sharingSession.value?.sendHangup()
            }

            "restart-video-publish" -> {
                manager.sharingSession.value?.let {
                    it.sendCommand(Marker.MarkerFour)
                }
            }

            "force-video-muted" -> {
                // Forced mutes not aimed at the screen share are ignored, and the event is
                // dismissed before the sender lookup.
                if (event.screenShare == true) {
                    manager.dismissEvent()

                    // Suspends for the first attendee list, then matches the sender by comparing
                    // IDs as strings.
                    val attendee = manager.attendeeList.first().firstOrNull {
                        it.attendantId == event.fromAttendeeId?.toString()
                    }
                    if (attendee != null) {
                        manager.videoDisableReason.emit(ScreenShareDisableReason(2, attendee))
                    }
                }
            }
        }
    }

}
