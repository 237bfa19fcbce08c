/*
 * Value describing one attendee event for display: its kind, the attendee's wrapped name, an
 * optional email, and whether they joined by phone.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification

import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper

data class AttendeeNotification(
    val type: Type,
    val name: StringWrapper,
    val email: String?,
    val isPhoneUser: Boolean
) {
    enum class Type {
        ATTENDEE_LEFT,
        ATTENDEE_JOINED,
        JOIN_DECLINED,
        MESSAGE_SENT,
        MESSAGE_SEND_FAILED
    }
}
