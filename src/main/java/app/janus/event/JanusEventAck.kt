/*
 * Models an acknowledgement message whose janus field must equal ack.
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventAck")
data class JanusEventAck(
    @SerialName("janus") val event: String
) {

    init {
        // Throwing in init makes decoding fail for any other value, so trying this type on a
        // message tells whether it is an ack.
        if (event != "ack") {
            throw SerializationException("Failed to parse ack")
        }
    }
}
