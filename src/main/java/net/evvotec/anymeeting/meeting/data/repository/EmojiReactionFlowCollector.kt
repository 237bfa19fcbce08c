/*
 * Converts each upstream reaction DTO with the repository's emoji reaction mapper and forwards
 * only non-null results downstream.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import reaction.EmojiReactionData
import reactiondto.EmojiReactionDto

class EmojiReactionFlowCollector<in T>(
    private val downstream: FlowCollector<EmojiReactionData>,
    private val repository: MeetingRepository
) : FlowCollector<T> {
    // Reactions that cannot be mapped to a known type are skipped.
    override suspend fun emit(value: T) {
        with (repository) {
            with(emojiReactionMapper()) {
                // Values must be EmojiReactionDto or null, or the cast throws. A null DTO and a
                // failed mapping both give null.
                val reaction = (value as EmojiReactionDto?)?.toDomain()
                if (reaction != null) {
                    downstream.emit(reaction)
                }
            }
        }
    }
}
