/*
 * Pairs an attendee event type with the attendee it concerns, for display as a meeting
 * notification.
 */
package app.meeting.notification

import app.text2.ResourceText2

/**
 * An attendee event the meeting shows as a notification: who (name, email, phone user) and what
 * happened to them.
 */
data class AttendeeNotificationData(
    val type: NotificationEventType,
    val name: ResourceText2,
    val email: String?,
    val isPhoneUser: Boolean
)

/**
 * The attendee events of the node's attendee notifications (codes 2, 1, 3, 4, 5 in
 * attendee.MeetingErrorTypes: joined, left, join declined, message sent, message send failed).
 */
enum class NotificationEventType {
    /**
     * Ordinals follow this declaration order, not the node's codes: JOINED is ordinal 0 but code
     * 2. Map codes by name, never by ordinal.
     */
    JOINED,
    LEFT,
    JOIN_REQUEST_DENIED,
    CHAT_MESSAGE_SENT,
    CHAT_MESSAGE_ERROR
}
