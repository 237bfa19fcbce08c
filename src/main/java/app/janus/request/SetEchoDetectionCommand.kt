/*
 * Builds the client event that turns echo detection on or off. The flag is wrapped in a payload
 * under the event name, and toJson encodes only that payload with the shared JsonConfig settings.
 */
package app.janus.request

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class SetEchoDetectionCommand(enabled: Boolean) :
    ClientEvent<SetEchoDetectionCommand.SetEchoDetectionPayload>(
        "fs-echo-detection",
        SetEchoDetectionCommand.SetEchoDetectionPayload(enabled)
    ) {
    override fun toJson(): String? {
        // If the cast fails, the nullable serializer encodes the JSON literal null.
        val jsonString = JsonConfig.json.encodeToString(this.data as? SetEchoDetectionPayload)
        
        return jsonString
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.settings.RequestSetEchoDetection.EchoLoopDetection")
    class SetEchoDetectionPayload(
        val echoDetectionValue: Boolean
    )
}
