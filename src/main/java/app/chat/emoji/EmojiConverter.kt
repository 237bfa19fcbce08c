/*
 * Converts chat text in both directions using lookups built once from the same JSON table. decode
 * swaps shortnames for emoji in received, pending and shown messages, and encode swaps emoji for
 * shortnames in messages being sent. Both work as regex replaces, so text outside a match is
 * copied as it is. All lookups are built in the constructor, so a table Gson cannot read fails at
 * construction rather than on the first message.
 */
package app.chat.emoji

import chat.ChatMessage
import chat.ChatMessageToSend
import chat.ChatNotice
import chat.ChatRecipient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The meeting chat's message mapper: chat text travels with emoji as shortnames (":smile:"), and is
 * shown with the emoji themselves. The emoji table is read with the meeting Gson.
 */
class EmojiConverter(gson: Gson) {

    /** Each emoji with its shortname; MatchReplacer reads it when an outgoing message is encoded. */
    val shortnamesByEmoji: Map<String, String> =
        gson.fromJson(EMOJI_SHORTNAMES, object : TypeToken<Map<String, String>>() {}.type)

    /**
     * Inverts the table; if two emoji shared a shortname, associate would keep the last one.
     */
    private val emojiByShortname: Map<String, String> =
        shortnamesByEmoji.entries.associate { (emoji, shortname) -> shortname to emoji }

    // Longer emoji first, so a sequence is not cut into its parts.
    private val emojiPattern = Regex(
        shortnamesByEmoji.keys.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) }
    )

    /**
     * Matches a colon, one or more lowercase letters, digits, _, + or -, then a colon: ":fire:"
     * and ":100:" match, while ":Fire:" and "::" do not.
     */
    private val shortnamePattern = Regex(":[a-z0-9_+\\-]+:")

    /** Shortnames without an emoji stay as written. */
    private fun decode(text: String): String =
        shortnamePattern.replace(text) { emojiByShortname[it.value] ?: it.value }

    /**
     * Each emoji match is handed to MatchReplacer, which is built with this converter; text
     * between matches is left as it is.
     */
    private fun encode(text: String): String = emojiPattern.replace(text, MatchReplacer(this))

    /**
     * copy() sets the decoded text, and isUserMessage is then set from the original, so it
     * survives even if it is not a constructor property that copy() carries. A null message stays
     * null.
     */
    fun toChatMessage(message: ChatMessage): ChatMessage =
        message.copy(message = message.message?.let(::decode)).also { it.isUserMessage = message.isUserMessage }

    /** The screens' form of a received message: a reply names its private recipient. */
    fun toScreenMessage(message: ChatMessage): app.model.chat.ChatMessage = app.model.chat.ChatMessage(
        message.attendantId,
        message.imageUrl,
        message.attendantName.orEmpty(),
        decode(message.message.orEmpty()),
        message.time ?: 0L,
        message.respondId?.let { net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient(it, message.respondantName.orEmpty()) },
        message.isNotification == true,
        false
    )

    fun toChatMessages(messages: List<ChatMessage>): List<ChatMessage> = messages.map(::toChatMessage)

    /** Messages that could not be sent yet, shown with their text. */
    fun toChatNotices(messages: List<ChatMessageToSend>): List<ChatNotice> =
        messages.map { ChatNotice(decode(it.message)) }

    /**
     * Encodes the text and stamps it with the device clock at call time; the recipient's id and
     * name are both null when recipient is null.
     */
    fun encodeOutgoingMessage(message: String, recipient: ChatRecipient?): ChatMessageToSend =
        ChatMessageToSend(encode(message), System.currentTimeMillis(), recipient?.id, recipient?.name)

    private companion object {
        // Read once per converter. A new entry needs a shortname that matches shortnamePattern, or
        // decode will never find it.
        const val EMOJI_SHORTNAMES = """{
            "\uD83D\uDE00": ":grinning:", "\uD83D\uDE03": ":smiley:", "\uD83D\uDE04": ":smile:",
            "\uD83D\uDE01": ":grin:", "\uD83D\uDE06": ":laughing:", "\uD83D\uDE05": ":sweat_smile:",
            "\uD83D\uDE02": ":joy:", "\uD83D\uDE42": ":slight_smile:", "\uD83D\uDE09": ":wink:",
            "\uD83D\uDE0A": ":blush:", "\uD83D\uDE0D": ":heart_eyes:", "\uD83D\uDE18": ":kissing_heart:",
            "\uD83D\uDE0E": ":sunglasses:", "\uD83E\uDD14": ":thinking:", "\uD83D\uDE10": ":neutral_face:",
            "\uD83D\uDE22": ":cry:", "\uD83D\uDE2D": ":sob:", "\uD83D\uDE21": ":rage:",
            "\uD83D\uDE2E": ":open_mouth:", "\uD83D\uDE31": ":scream:", "\uD83D\uDE34": ":sleeping:",
            "\uD83D\uDC4D": ":thumbsup:", "\uD83D\uDC4E": ":thumbsdown:", "\uD83D\uDC4F": ":clap:",
            "\uD83D\uDC4B": ":wave:", "\uD83D\uDE4F": ":pray:", "\uD83D\uDCAA": ":muscle:",
            "\u270B": ":raised_hand:", "\uD83D\uDC4C": ":ok_hand:", "\u2764\uFE0F": ":heart:",
            "\uD83D\uDD25": ":fire:", "\uD83C\uDF89": ":tada:", "\u2705": ":white_check_mark:",
            "\u274C": ":x:", "\u2B50": ":star:", "\uD83D\uDCAF": ":100:"
        }"""
    }
}
