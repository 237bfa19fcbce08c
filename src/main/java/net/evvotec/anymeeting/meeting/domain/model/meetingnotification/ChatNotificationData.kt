/*
 * Serializable chat message payload; the sender id and avatar may be null.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification

import java.io.Serializable

data class ChatNotificationData constructor(
    val attendantId: Long?,
    val avatar: String?,
    val name: String,
    val text: String,
    val time: Long,
    val isPrivate: Boolean
) : Serializable {
    companion object {
        /**
         * Builds a new copy with only the text and time replaced; the given instance stays
         * unchanged.
         */
        fun withTextAndTime(
            data: ChatNotificationData,
            text: String,
            time: Long
        ) =
            data.copy(text = text, time = time)
    }
}
