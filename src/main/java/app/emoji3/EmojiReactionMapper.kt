/*
 * Turns an attendee property of type "currentReaction" that has readable text into an
 * AttendeeEmoji. Every other case, including thrown errors, maps to null.
 */
package app.emoji3

import app.emoji2.AttendeeEmoji
import attendee.AttendeePartialProperty
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class EmojiReactionMapper(
    private val model: AttendeePartialProperty,
) {
    fun map(): AttendeeEmoji? {
        if (model.type != "currentReaction") return null

        return try {
            val root = model.value ?: return null
            // jsonPrimitive throws on objects or arrays, and the catch below turns that into null;
            // a JSON null gives null here.
            val reaction = root.jsonPrimitive.contentOrNull ?: return null

            AttendeeEmoji(
                attendantId = model.attendantId,
                attendantName = model.screenName,
                reaction = reaction,
            )
        } catch (_: Throwable) {
            null
        }
    }
}
