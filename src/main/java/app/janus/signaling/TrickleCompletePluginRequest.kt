/*
 * Builds a "trickle" request that signals the end of candidate gathering. It carries one Candidate
 * constructed with completed = true, serialised under a candidate key.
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

internal class TrickleCompletePluginRequest(
    pluginData: PluginData
) : PluginRequest<TrickleCompletePluginRequest.TrickleCompletedMessage>(
    "trickle",
    pluginData,
    TrickleCompletedMessage(IceCandidate(completed = true))
) {

    /**
     * Wraps exactly one candidate, unlike the list-based trickle message.
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.media.TrickleComplete.Completed")
    class TrickleCompletedMessage(
        @SerialName("candidate") private val candidate: IceCandidate
    ) : JsonMessage() {

        /**
         * Encodes with the default Json configuration through the generated serializer.
         */
        override fun toJson(): String {
            return Json.encodeToString(this)
        }

        override fun toString(): String {
            return StringBuilder("Completed(candidates=").append(candidate).append(')').toString()
        }

        /**
         * Equality depends only on the wrapped candidate, matching hashCode below, so two
         * completed messages with equal candidates are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TrickleCompletedMessage) {
                return false
            }
            if (candidate != other.candidate) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return candidate.hashCode()
        }
    }
}
