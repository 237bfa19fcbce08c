/*
 * Serializable value naming a notification by id, with optional user id and email.
 */
package meeting.notification

import java.io.Serializable

data class NotificationRequest(
    val id: Int,
    val userId: String?,
    val email: String
) : Serializable
