package app.janus.event

import app.janus.data.Candidate as IceCandidate2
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
