/*
 * Serves as a regex replacement function: each matched text becomes its entry in the mapper's
 * emoji map, or stays unchanged.
 */
package net.evvotec.anymeeting.meeting.data.model.mapper

internal class EmojiMatchReplacer(private val mapper: MeetingChatDataMapper) : Function1<MatchResult, String> {
    override fun invoke(matchResult: MatchResult): String {
        // The map is fetched again for every match through the static accessor.
        return MeetingChatDataMapper.emojiMap(this.mapper)[matchResult.value] ?: matchResult.value
    }
}
