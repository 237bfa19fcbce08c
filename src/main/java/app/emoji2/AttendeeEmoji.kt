/*
 * Holds one attendee's reaction, with their id and an optional display name.
 */
package app.emoji2

data class AttendeeEmoji(
    val attendantId: String,
    val attendantName: String?,
    val reaction: String
)
