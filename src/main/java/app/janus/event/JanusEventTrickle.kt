package app.janus.event

import candidate.IceCandidate2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * data class for Trickle
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventTrickle")
data class JanusEventTrickle(
    val candidate: IceCandidate2
)
