/*
 * Client event that announces the start of a screenshare. It always sends the same fixed payload
 * under the toggle-content-init event name.
 */
package screenshare2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

import app.events.ClientEvent

import app.meeting.session.JsonConfig

class MessageScreenshareInit :
    ClientEvent<MessageScreenshareInit.Data>(EVENT, Data("screenshare", "start", "", false)) {

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.screenshare.MessageScreenshareInit.Data")
    data class Data(
        val type: String,
        val action: String,
        val path: String,
        val isFilePlay: Boolean
    )

    /**
     * The safe cast yields null if data is not a Data, and that null is encoded as JSON null.
     */
    override fun toJson() = JsonConfig.lenientJson.encodeToString(data as? Data)

    private companion object {
        const val EVENT = "toggle-content-init"
    }
}
