/*
 * Builds a one-field body whose request string is chosen from a single flag and sends it to the
 * plugin behind pluginData.
 */
package janus.subscriber

import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

/**
 * muteVideo = true yields request "start" and false yields "pause", and no other field is sent.
 */
class VideoToggleMessage(
    pluginData: PluginData,
    muteVideo: Boolean
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.lenientJson.encodeToJsonElement(
        ToggleVideoBody(
            request = if (muteVideo) "start" else "pause"
        )
    )
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.subscriber.SubscriberPauseVideo.Body")
    class ToggleVideoBody(
        val request: String
    )
}
