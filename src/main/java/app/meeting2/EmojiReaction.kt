/*
 * Pairs a reaction with the attendee who sent it, whose name may be missing.
 */
package app.meeting2

data class EmojiReaction(val attendeeId: String, val attendeeName: String?, val reactionType: EmojiReaction2)
