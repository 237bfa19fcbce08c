/*
 * Carries join request notification content: one requester's fields, a subtitle text and every
 * pending request.
 */
package app.meeting.notification

import app.model.attendee.AttendeeJoinRequest
import app.text2.ResourceText2 as UiText

data class JoinRequestNotificationData(
	val id: String?,
	val email: String?,
	val name: UiText?,
	val avatar: String?,
	val text: UiText?,
	val joinRequests: Collection<AttendeeJoinRequest>
)
