/*
 * Contract of the outgoing video's config: one flow of publisher configs, with the participant
 * callbacks forwarded by default to startIn and init, so an implementation writes only those two.
 */
package video.config

import app.call.config.VideoPublisherConfig
import app.call.participants.ParticipantListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The outgoing video's config manager (VideoPublisherConfigManager): the publisher config made
 * from the codec, the quality and the slow-link count. The managers' list hands it on as a
 * ParticipantListener; startIn and init are its names for the two callbacks.
 */
interface NotificationProvider : ParticipantListener {
    fun init(list: List<ParticipantListener>)
    fun startIn(scopeHandler: CoroutineScope)
    fun getConfig(): Flow<VideoPublisherConfig>

    override fun onParticipantEvent(scope: CoroutineScope) = startIn(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = init(participants)
}

/** The publisher config manager under the name the managers' list uses. */
typealias PublisherConfig = NotificationProvider
