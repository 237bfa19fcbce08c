/*
 * Maps each regex match to its emoji shortname and keeps unknown matches unchanged.
 */
package app.chat.emoji

internal class MatchReplacer(
    private val emojiConverter: EmojiConverter,
) : (MatchResult) -> String {
    override fun invoke(matchResult: MatchResult): String =
        emojiConverter.shortnamesByEmoji[matchResult.value] ?: matchResult.value
}
