/*
 * Carries an attendee notification's type, display name, optional email and phone-user flag.
 */
package app.meeting.notification

import app.text2.ResourceText2 as UiText

data class AttendeeNotification(
	val type: AttendeeNotificationType,
	val name: UiText,
	val email: String?,
	val isPhoneUser: Boolean
)
