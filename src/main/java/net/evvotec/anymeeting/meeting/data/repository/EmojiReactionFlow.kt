/*
 * Maps reaction DTOs to domain reactions lazily. Each collect runs the source through an
 * EmojiReactionFlowCollector, which uses the repository's mapper and drops null or unmappable
 * values.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import reaction.EmojiReactionData
import reactiondto.EmojiReactionDto

class EmojiReactionFlow(
    private val source: Flow<EmojiReactionDto?>,
    private val repository: MeetingRepository
) : Flow<EmojiReactionData> {
    override suspend fun collect(collector: FlowCollector<EmojiReactionData>) =
        source.collect(EmojiReactionFlowCollector(collector, repository))
}
