package janus.event

import kotlinx.serialization.Serializable

/**
 * One ICE server of the initial payload; the peer connection adds it with an empty text for a
 * missing username or credential.
 */
@Serializable
class IceServer(
    val url: String,
    val username: String? = null,
    val credential: String? = null,
)
