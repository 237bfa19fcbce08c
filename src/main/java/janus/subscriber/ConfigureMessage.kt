/*
 * Builds a subscriber configure request: the simulcast settings and the audio and video flags go
 * into a ConfigureBody, which the shared lenient Json encodes as the body of the base message for
 * pluginData.
 */
package janus.subscriber

import app.call.config.VideoSimulcastConfig
import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

/**
 * getTemporal() fills both temporal and temporal_layer, and getSubStream() fills both substream
 * and spatial_layer, so values 2 and 1 give temporal = temporal_layer = 2 and substream =
 * spatial_layer = 1.
 */
class ConfigureMessage(
    pluginData: PluginData,
    simulcastConfig: VideoSimulcastConfig,
    audio: Boolean,
    video: Boolean
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.lenientJson.encodeToJsonElement(
        ConfigureBody(
            temporal = simulcastConfig.getTemporal(),
            substream = simulcastConfig.getSubStream(),
            temporalLayer = simulcastConfig.getTemporal(),
            spatialLayer = simulcastConfig.getSubStream(),
            audio = audio,
            video = video
        )
    )
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.subscriber.SubscriberConfigureRoom.Body")
    class ConfigureBody(
        @Required val request: String = "configure",
        val temporal: Int,
        val substream: Int,
        @SerialName("temporal_layer") val temporalLayer: Int,
        @SerialName("spatial_layer") val spatialLayer: Int,
        val audio: Boolean,
        val video: Boolean
    )
}
