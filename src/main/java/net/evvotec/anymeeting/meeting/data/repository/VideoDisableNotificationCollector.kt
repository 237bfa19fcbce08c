/*
 * Turns video-disable reasons from an upstream flow into user-facing meeting notifications and
 * passes them to a downstream collector. Each value is cast to VideoDisableReason and matched by
 * its concrete kind. Driving mode, forced camera or screenshare mutes, and low bandwidth each map
 * to a notification built from a string resource. Any other kind or direction produces nothing.
 */
package net.evvotec.anymeeting.meeting.data.repository

import participant.ParticipantSource
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification
import reason.DrivingModeReason
import reason.ForceMuteReason
import reason.LowBandwidthReason

class VideoDisableNotificationCollector<T>(private val collector: FlowCollector<MeetingNotification>, private val participantSource: ParticipantSource) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for a value that is not a VideoDisableReason. Reasons
        // outside the three handled kinds fall to else and yield null.
        val notification = when (val reason = value as VideoDisableReason) {
            is DrivingModeReason -> {
                // Only a switch into driving mode notifies; a DrivingModeReason with any other
                // mode emits nothing.
                if (reason.mode == VideoMode.DRIVING) {
                    MeetingNotification(
                        type = MeetingNotification.Type.VIDEO_MODE,
                        text = StringResourceWrapper(R.string.driving_mode_camera_off)
                    )
                } else null
            }

            is ForceMuteReason -> {
                // Only OUTGOING camera and SCREENSHARE mutes notify; an INCOMING force mute yields
                // null.
                if (reason.videoType == VideoDisableReason.VideoType.OUTGOING) {
                    // A null attendee picks the host-muted text. Otherwise the attendee's display
                    // name fills the message, or an empty string when that name is null.
                    if (reason.attendee == null) MeetingNotification(
                        type = MeetingNotification.Type.FORCE_VIDEO_MUTE,
                        text = StringResourceWrapper(net.serverdata.newmeeting.R.string.notify_host_force_muted_camera)
                    ) else MeetingNotification(
                        type = MeetingNotification.Type.FORCE_VIDEO_MUTE,
                        text = StringResourceWrapper(R.string.notify_someone_force_muted_camera, reason.attendee?.displayName.orEmpty())
                    )
                } else if (reason.videoType == VideoDisableReason.VideoType.SCREENSHARE) {
                    if (reason.attendee == null) MeetingNotification(
                        type = MeetingNotification.Type.FORCE_VIDEO_MUTE,
                        text = StringResourceWrapper(net.serverdata.newmeeting.R.string.notify_host_muted_screenshare)
                    ) else MeetingNotification(
                        type = MeetingNotification.Type.FORCE_VIDEO_MUTE,
                        text = StringResourceWrapper(R.string.notify_someone_force_muted_screenshare, reason.attendee?.displayName.orEmpty())
                    )
                } else null
            }

            is LowBandwidthReason -> {
                // Low bandwidth notifies only when incoming video was disabled.
                if (reason.videoType == VideoDisableReason.VideoType.INCOMING) {
                    MeetingNotification(
                        type = MeetingNotification.Type.VIDEO_MODE,
                        text = StringResourceWrapper(R.string.notify_low_bandwidth_active_talker)
                    )
                } else null
            }

            else -> null
        }
        // A null result ends this emission without calling downstream, so unhandled reasons are
        // dropped silently.
        notification?.let { collector.emit(it) }
    }
}
