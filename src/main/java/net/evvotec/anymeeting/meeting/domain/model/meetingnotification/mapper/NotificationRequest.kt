/*
 * Carries a serializable notification target: numeric id, nullable user id and non-null email.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification.mapper

import java.io.Serializable

internal data class NotificationRequest(
    val id: Int,
    val userId: String?,
    val email: String,
) : Serializable
