/*
 * Maps a socket event to an EmojiReaction built from its id, userId and value text when the key is
 * "currentReaction"; for any other key it returns null.
 */
package net.evvotec.anymeeting.janus.features.emoji

import events.SocketEvent
import kotlinx.serialization.json.jsonPrimitive
import reactions.EmojiReaction

private class EmojiManagerObserveEmoji4 {

    suspend operator fun invoke(it: SocketEvent) = when (it.key) {
        "currentReaction" -> {
            // A null value or any exception, such as from a non-primitive JSON value, yields null
            // instead of failing.
            runCatching {
                it.value?.let { data ->
                    data.jsonPrimitive.content?.let { emoji ->
                        EmojiReaction(it.id, it.userId, emoji)
                    }
                }
            }.getOrNull()
        }

        else -> {
            null
        }
    }
}
