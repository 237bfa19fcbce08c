package janus.message

import kotlinx.serialization.Serializable

/** A session description as Janus carries it next to a request or event: "offer"/"answer" and the SDP text. */
@Serializable
data class Jsep(
    val type: String,
    val sdp: String
)
