/*
 * Builds the client event that turns automatic echo detection on or off. The constructor wraps the
 * flag in a payload under the event name, and toJson encodes only that payload with the shared
 * JsonConfig settings.
 */
package app.janus.request

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class SetAutoEchoDetectionCommand(enabled: Boolean) : ClientEvent<SetAutoEchoDetectionCommand.SetAutoEchoDetectionPayload>(
    "set-auto-echo-detection",
    SetAutoEchoDetectionCommand.SetAutoEchoDetectionPayload(enabled)
) {
    override fun toJson(): String? {
        // If the cast fails, encoding goes through the nullable serializer and yields the JSON
        // literal null.
        val jsonString = JsonConfig.json.encodeToString(data as? SetAutoEchoDetectionPayload)

        return jsonString
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.settings.RequestSetAutoEchoDetection.EchoLoopAutoDetection")
    class SetAutoEchoDetectionPayload(
        val autoEchoDetectionEnabled: Boolean
    )
}
