/*
 * Wraps an emoji reaction string as an "attendee-reaction-updated" client event whose payload is
 * encoded with the shared lenient JSON configuration.
 */
package norsatia

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class MessageEmoji(reaction: String) :
    ClientEvent<MessageEmoji.EmojiReactionRequest>(
        "attendee-reaction-updated",
        EmojiReactionRequest(reaction = reaction),
    ) {

    /**
     * The safe cast gives null if the payload is not an EmojiReactionRequest, and that null is
     * encoded as is.
     */
    override fun toJson(): String {
        return JsonConfig.lenientJson.encodeToString(data as? EmojiReactionRequest)
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.emoji.MessageEmoji.EmojiReactionRequest")
    data class EmojiReactionRequest(val reaction: String)
}
