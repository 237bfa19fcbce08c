/*
 * Client event that carries one boolean screen-video state. The flag is wrapped in Data and
 * serialized with the shared lenient JSON config.
 */
package screenshare2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

import app.events.ClientEvent

import app.meeting.session.JsonConfig

class MessageScreenShareState(value: Boolean) :
    ClientEvent<MessageScreenShareState.Data>(EVENT, Data(value)) {

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.screenshare.MessageScreenShareState.Data")
    data class Data(val value: Boolean)

    /**
     * The safe cast yields null if data is not a Data, and that null is then encoded as JSON null.
     */
    override fun toJson() = JsonConfig.lenientJson.encodeToString(data as? Data)

    private companion object {
        const val EVENT = "sfu-screen-video-state"
    }
}
