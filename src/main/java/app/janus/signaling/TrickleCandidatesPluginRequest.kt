package app.janus.signaling

import text.util.l_2
import json.JsonMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import s9.IceCandidate
import s9.PluginData
import s9.PluginRequest

/**
 * Candidates marked endOfCandidates or with no candidate string are dropped, so an empty list is
 * sent when none remain.
 */
internal class TrickleCandidatesPluginRequest(
    candidates: List<IceCandidate>,
    pluginData: PluginData
) : PluginRequest<TrickleCandidatesPluginRequest.TrickleCandidatesMessage>(
    "trickle",
    pluginData,
    TrickleCandidatesMessage(
        candidates
            .mapNotNull { candidate ->
                if (candidate.endOfCandidates != true && candidate.candidate != null) {
                    // Passes the candidate string through l_2.U with "candidate:" and "" before it
                    // is sent.
                    candidate.copy(candidate = l_2.U(candidate.candidate, "candidate:", ""))
                } else {
                    null
                }
            }
    )
) {

    // The serial name must stay unchanged because it is written into the JSON as the type
    // discriminator.
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.media.TrickleGroup.Candidates")
    class TrickleCandidatesMessage(
        @SerialName("candidates") val candidates: List<IceCandidate>
    ) : JsonMessage() {

        override fun toJson(): String {
            return Json.encodeToString(this)
        }
    }
}
