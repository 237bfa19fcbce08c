/*
 * Serializable candidate record whose JSON keys are candidate, sdpMid, sdpMLineIndex and
 * completed; every field is nullable and defaults to null, so any key may be absent.
 */
package app.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.Candidate")
data class Candidate(
        @SerialName(value = "candidate")
        val sdp: String? = null,

        @SerialName(value = "sdpMid")
        val sdpMid: String? = null,

        @SerialName(value = "sdpMLineIndex")
        val sdpMLineIndex: Int? = null,

        @SerialName(value = "completed")
        val completed: Boolean? = null
) {
    companion object
}
