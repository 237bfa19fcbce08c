/*
 * Routes a video event by its type string. Key frame requests and video restarts go to the current
 * publisher connection if there is one, and a forced mute stops sharing and reports the affected
 * attendee. Types not listed are ignored.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import disablereasons.AttendeeReason
import kotlinx.coroutines.flow.first
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import publishing.PublishRestart
import videoevents.VideoEvent

internal suspend fun ScreenShareOutManager.onEvent(event: VideoEvent) {
    when (event.type) {
        "request-key-frame" -> {
            publisherConnections.value?.requestKeyFrame()
        }
        "restart-video-publish" -> {
            publisherConnections.value?.restart(PublishRestart.Video)
        }
        "force-video-muted" -> {
            // Only a value of exactly true acts. Sharing stops before the attendee lookup, so it
            // still stops when no attendee matches, and in that case no reason is emitted.
            if (!(event.value == true)) return
            stopScreenShare()
            // first() takes a single emission of the attendee list and then stops collecting.
            val allAttendees = attendeeList.first()
            val attendeeToStop = allAttendees.firstOrNull {
                it.id == event.attendeeId?.toString()
            } ?: return
            videoDisableReason.emit(AttendeeReason(VideoDisableReason.VideoType.SCREENSHARE, attendeeToStop))
        }
    }
}
