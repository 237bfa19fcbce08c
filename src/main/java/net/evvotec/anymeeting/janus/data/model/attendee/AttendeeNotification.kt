/*
 * Describes an attendee event, such as joining, leaving or a message outcome, with an optional
 * name, an optional email and a phone flag.
 */
package net.evvotec.anymeeting.janus.data.model.attendee

data class AttendeeNotification(
    val type: Type,
    val name: String?,
    val email: String?,
    val isPhoneUser: Boolean,
) {
    enum class Type {
        ATTENDEE_LEFT, ATTENDEE_JOINED, JOIN_DECLINED, MESSAGE_SENT, MESSAGE_SEND_FAILED
    }

}
