/*
 * Builds a "trickle" plugin request from a list of ICE candidates, filtering and rewriting them
 * into a TrickleCandidatesMessage that serialises to JSON under a candidates key.
 */
package app.janus.signaling

import app.serial.AbstractDecoder as JsonMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.janus.data.Candidate as IceCandidate
import app.janus.data.PluginData
import app.janus.data.PluginRequest

internal class TrickleCandidatesPluginRequest(
    candidates: List<IceCandidate>,
    pluginData: PluginData
) : PluginRequest<TrickleCandidatesPluginRequest.TrickleCandidatesMessage>(
    "trickle",
    pluginData,
    TrickleCandidatesMessage(
        candidates
            .mapNotNull { candidate ->
                if (candidate.completed != true && candidate.sdp != null) {
                    // Drops "candidate:" from the candidate string before it is sent.
                    candidate.copy(sdp = candidate.sdp.replace("candidate:", ""))
                } else {
                    // Candidates marked completed, or with no sdp, are dropped, so a list made
                    // only of such candidates yields an empty candidates list. replace strips
                    // every occurrence of the text, not just a leading one.
                    null
                }
            }
    )
) {

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.media.TrickleGroup.Candidates")
    class TrickleCandidatesMessage(
        @SerialName("candidates") val candidates: List<IceCandidate>
    ) : JsonMessage() {

        /**
         * Encodes with the default Json configuration through the serializer generated for this
         * class.
         */
        override fun toJson(): String {
            return Json.encodeToString(this)
        }
    }
}
