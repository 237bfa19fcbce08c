package app.janus.flow

import app.janus.peer.Marker
import janus.event.AttendeeEvent
import errors.TypedDetailsException
import kotlinx.coroutines.flow.first

class VideoOutRequestHandler(private val manager: VideoOutManager2) {

    suspend fun invoke(event: AttendeeEvent) {
        when (event.type) {
            "force-video-muted" -> {
                // Screen-share mutes leave camera video untouched.
                if (event.screenShare != true) {
                    manager.getRoomIdState().value = null
                    val attendees = VideoOutManager2.getAttendeeList(manager).first()
                    val idText = event.fromAttendeeId?.toString()
                    // Ids are compared as text because the event carries a number and the list
                    // holds strings; an unknown sender clears video without a reason.
                    val attendee = attendees.firstOrNull { idText == it.attendantId }
                    if (attendee != null) {
                        manager.getVideoDisableReason().emit(TypedDetailsException(1, attendee))
                    }
                }
            }
            "restart-video-publish" -> {
                val publisher = manager.getPublishers().value
                publisher?.sendCommand(Marker.RestartPublish)
            }
            "request-key-frame" -> {
                val publisher = manager.getPublishers().value
                // A key-frame request is answered by hanging up the publisher.
                publisher?.sendHangup()
            }
        }
    }
}
