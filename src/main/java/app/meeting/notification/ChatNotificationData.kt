/*
 * Holds a chat message's sender, text, time and privacy flag, marked Serializable.
 */
package app.meeting.notification

import java.io.Serializable

data class ChatNotificationData(
	val attendantId: Long?,
	val avatar: String?,
	val name: String,
	val text: String,
	val time: Long,
	val isPrivate: Boolean
) : Serializable
