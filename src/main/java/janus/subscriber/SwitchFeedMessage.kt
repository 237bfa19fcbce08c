/*
 * Builds a switch request that asks the plugin behind pluginData to change to the given feed, with
 * the substream and temporal values read from the simulcast config, and the shared lenient Json
 * encodes the body.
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

class SwitchFeedMessage(
    pluginData: PluginData,
    simulcastConfig: VideoSimulcastConfig,
    feed: Long
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.lenientJson.encodeToJsonElement(
        SwitchFeedBody(
            feed = feed,
            substream = simulcastConfig.getSubStream(),
            temporal = simulcastConfig.getTemporal()
        )
    )
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.subscriber.SubscriberSwitchFeed.Body")
    class SwitchFeedBody(
        @Required val request: String = "switch",
        val feed: Long,
        val substream: Int,
        val temporal: Int
    )
}
