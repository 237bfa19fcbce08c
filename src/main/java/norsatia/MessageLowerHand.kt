/*
 * Builds a lower-hand client event. Without an attendee ID it is "lower-hand" with no payload;
 * with an ID it is "host-lower-hand" carrying that ID.
 */
package norsatia

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class MessageLowerHand(attendantId: Long?) :
    ClientEvent<MessageLowerHand.HostLowerHand>(
        if (attendantId == null) "lower-hand" else "host-lower-hand",
        attendantId?.let { HostLowerHand(attendantId = it) },
    ) {

    // When no attendee ID was given the payload is null, so the encoded body is the JSON literal
    // null.
    override fun toJson(): String {
        return JsonConfig.lenientJson.encodeToString(data as? HostLowerHand)
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.emoji.MessageLowerHand.HostLowerHand")
    data class HostLowerHand(val attendantId: Long)
}
