/*
 * Contract of the incoming video's simulcast config: the largest shown video size comes in through
 * setMaxVideoSize, and the configs go out as a flow of SimulcastConfigs plus a bare event flow.
 * The listener callbacks forward to collectFlows and setDependencies by default.
 */
package video.config

import app.call.config.SimulcastConfigs
import app.call.participants.ParticipantListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The incoming video's config manager (VideoSubscriberConfigManager): the simulcast layers each
 * subscriber asks for, from the largest video size shown and the slow-link events. The managers'
 * list hands it on as a ParticipantListener; collectFlows and setDependencies are its names for the
 * two callbacks.
 */
interface NotificationFactory : ParticipantListener {
    fun setDependencies(dependencies: List<ParticipantListener>)
    fun collectFlows(scope: CoroutineScope)
    fun getConfigEvents(): Flow<Unit>
    fun getConfigState(): Flow<SimulcastConfigs>
    fun setMaxVideoSize(width: Int, height: Int)

    override fun onParticipantEvent(scope: CoroutineScope) = collectFlows(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = setDependencies(participants)
}

/** The subscriber config manager under the names its implementation and the managers' list use. */
typealias VideoConfigManager = NotificationFactory
/**
 * Both aliases name the same interface, so a change to it reaches every user of either name.
 */
typealias SubscriberConfig = NotificationFactory
