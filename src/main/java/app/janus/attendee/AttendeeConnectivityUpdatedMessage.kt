/*
 * Turns an ICE connection state string into an "attendee-connectivity-updated" client event whose
 * JSON body is only the Data payload, encoded with the shared lenient Json configuration.
 */
package app.janus.attendee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class AttendeeConnectivityUpdatedMessage(iCE:String
) : ClientEvent<AttendeeConnectivityUpdatedMessage.Data>(
    "attendee-connectivity-updated",
    Data(iCE)
) {

    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data as? Data)

    /**
     * The private property is still serialized, under the key iceConnectionState.
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.media.MessageConnectivityUpdated.Data")
    class Data(private val iceConnectionState: String)
}
