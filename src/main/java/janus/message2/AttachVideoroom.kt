/*
 * Builds a plugin message with no JSEP. Its body is encoded once, at construction, through the
 * shared Json config and carries the room, the private id under the key private_id, and a fixed
 * attachvideoroom request.
 */
package janus.message2

import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

class AttachVideoroom(
    room: Long,
    privateId: Long,
    pluginData: PluginData,
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.defaultJson.encodeToJsonElement(
        AttachVideoroomBody(
            room = room,
            privateId = privateId,
        )
    ),
    jsep = null
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.sip.JanusAttachVideoroom.Body")
    class AttachVideoroomBody(
        @Required
        val request: String = "attachvideoroom",
        val room: Long,

        @SerialName(value = "private_id")
        val privateId: Long
    )
}
