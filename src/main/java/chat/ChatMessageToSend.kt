/*
 * Outgoing message text and time, with an optional attendee id and name.
 */
package chat

data class ChatMessageToSend(
    val message: String,
    val time: Long,
    val attendeeId: Long?,
    val attendeeName: String?
)
