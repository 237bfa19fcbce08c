/*
 * Dispatches meeting events by name to actions on the manager's outgoing video, and ignores any
 * other name. Key-frame and restart requests reach the current publisher only if one exists. A
 * forced mute clears the selected camera and may then report an outgoing-video disable reason for
 * the named attendee.
 */
package net.evvotec.anymeeting.janus.features.media.video

import commands.PeerCommand
import events.MeetingEvent
import kotlinx.coroutines.flow.first
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import reasons.AttendeeVideoDisableReason

class EventCommandHandler(private val manager: VideoOutManager) {
    suspend fun handle(event: MeetingEvent) {
        when (event.name) {
            "request-key-frame" -> {
                manager.getPublisher().value?.sendIfConnected()
            }
            "force-video-muted" -> {
                // A flag of true skips the whole mute, while false or null carry on to clear the
                // camera.
                if (event.flag == true) return
                manager.getSelectedCameraId().value = null
                // Report the reason only when the event names a known attendee
                val attendee = manager.getAttendeeList().first().firstOrNull {
                    it.id == event.userId?.toString()
                } ?: return
                manager.getVideoDisableReason().emit(
                    AttendeeVideoDisableReason(VideoDisableReason.VideoType.OUTGOING, attendee)
                )
            }
            "restart-video-publish" -> {
                manager.getPublisher().value
                    ?.sendCommand(PeerCommand.Restart)
            }
        }
    }
}
