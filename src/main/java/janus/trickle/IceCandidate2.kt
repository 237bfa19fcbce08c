package janus.trickle

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A trickled ICE candidate as Janus carries it; the end of gathering is a candidate with no fields
 * and completed set.
 */
@Serializable
data class IceCandidate2(
    val candidate: String?,
    val sdpMid: String?,
    val sdpMLineIndex: Int?,
    @SerialName("completed")
    val endOfCandidates: Boolean? = null
)
