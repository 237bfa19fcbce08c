/*
 * Socket event with a text message and an optional JSON payload; data falls back to null when
 * absent during decoding.
 */
package app.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import messages.SocketEvent

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.NodeEvent")
data class NodeEvent(
    val message: String,
    val data: JsonElement? = null,
) : SocketEvent() {
    companion object
}
