/*
 * Dispatches attendee events by their type string to the video-out manager, and any other type is
 * ignored.
 */
package app.janus.flow

import video.VideoOutManager

import app.janus.peer.Marker
import janus.event.AttendeeEvent
import errors.TypedDetailsException
import kotlinx.coroutines.flow.first

class VideoOutRequestHandler(private val manager: VideoOutManager) {

    suspend fun invoke(event: AttendeeEvent) {
        when (event.type) {
            "force-video-muted" -> {
                // Screen-share mutes are skipped, while a null screenShare flag is handled as a
                // camera mute.
                if (event.screenShare != true) {
                    manager.getRoomId().value = null
                    // Suspends until the attendees flow gives its first list, then compares
                    // fromAttendeeId as text with attendantId. If there is no match, no error is
                    // emitted, but the room id has already been cleared.
                    val attendees = manager.attendees.first()
                    val idText = event.fromAttendeeId?.toString()
                    val attendee = attendees.firstOrNull { idText == it.attendantId }
                    if (attendee != null) {
                        manager.mediaState.emit(TypedDetailsException(1, attendee))
                    }
                }
            }
            "restart-video-publish" -> {
                val publisher = manager.publishers.value
                // Both publisher commands go only to the current publisher and are dropped when
                // none is set.
                publisher?.sendCommand(Marker.RestartPublish)
            }
            "request-key-frame" -> {
                val publisher = manager.publishers.value
                publisher?.sendHangup()
            }
        }
    }
}
