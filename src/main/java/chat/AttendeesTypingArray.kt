/*
 * Holds who is typing, as a map from raw JSON primitive keys to TypingAttendant values, decoded by
 * kotlinx.serialization.
 */
package chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.chat.AttendeesTypingArray")
data class AttendeesTypingArray(
    val attendeesTyping: Map<JsonPrimitive, TypingAttendant>
) {
    /**
     * An empty companion lets extension functions be attached to the type.
     */
    companion object
}
