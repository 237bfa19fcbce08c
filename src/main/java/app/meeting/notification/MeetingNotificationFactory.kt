/*
 * Builds MeetingNotification values for join requests, volume changes and video mode switches,
 * taking payloads from string and drawable resources.
 */
package app.meeting.notification

import app.meeting.notification.MeetingNotification.NotificationType.JOIN_REQUEST
import app.meeting.notification.MeetingNotification.NotificationType.VIDEO_MODE
import app.meeting.notification.MeetingNotification.NotificationType.VOLUME
import app.model.attendee.AttendeeJoinRequest
import app.text2.ResourceText
import net.serverdata.newmeeting.R

class MeetingNotificationFactory {
	fun createJoinRequestNotification(list: Collection<AttendeeJoinRequest>): MeetingNotification {
		// An empty collection yields a JOIN_REQUEST notification with no payload, flagged for
		// removal.
		if (list.isEmpty()) return MeetingNotification(JOIN_REQUEST, remove = true)

		// Only the first request's fields are shown, and the list is non-empty here.
		val id = list.firstOrNull()?.id
		val avatar = list.firstOrNull()?.avatar
		val email = list.firstOrNull()?.email
		val userName = list.firstOrNull()?.name

		// For example, three requests give the plural subtitle with 3; one request gives the
		// single subtitle with its name, or an empty string when that name is null.
		val text = if (list.size > 1) ResourceText(R.string.join_request_subtitle_multiple, arrayOf(list.size))
			else ResourceText(R.string.join_request_subtitle, arrayOf(list.firstOrNull()?.name ?: ""))

		return MeetingNotification(
			JOIN_REQUEST,
			JoinRequestNotificationData(id, email, userName, avatar, text, list),
			arrayOf(R.id.notification_content)
		)
	}

	fun createVolumeNotification(isMuted: Boolean) = MeetingNotification(
		VOLUME,
		if (isMuted) R.drawable.ic_volume_off else R.drawable.ic_volume_on
	)

	fun createVideoModeNotification(isActiveTalker: Boolean) = MeetingNotification(
		VIDEO_MODE,
		ResourceText(
			if (isActiveTalker) {
				R.string.notify_switched_to_active_talker
			} else {
				R.string.notify_switched_to_grid
			}
		)
	)
}
