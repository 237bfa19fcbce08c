package janus.event

import kotlinx.serialization.Serializable

/** A STUN/TURN server the meeting node hands out in its initial payload. */
@Serializable
class IceServer(
    val url: String,
    val username: String? = null,
    val credential: String? = null
)
