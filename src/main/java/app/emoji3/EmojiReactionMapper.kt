package app.emoji3

import app.emoji2.AttendeeEmoji
import attendee.AttendeePartialProperty
import s6.i

internal class EmojiReactionMapper(
    private val model: AttendeePartialProperty,
) {
    fun map(): AttendeeEmoji? {
        // Only updates to the currentReaction property are mapped; every other property yields
        // null.
        if (model.propName != "currentReaction") return null

        return try {
            val root = model.propValue ?: return null
            // A missing value or reaction yields null rather than an emoji.
            val reaction = root.i().d() ?: return null

            AttendeeEmoji(
                attendeeId = model.attendantId,
                screenName = model.screenName,
                reaction = reaction,
            )
        } catch (_: Throwable) {
            // Any parse failure is swallowed, so malformed reactions are dropped quietly.
            null
        }
    }
}
