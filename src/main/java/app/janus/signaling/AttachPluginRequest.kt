/*
 * Builds the "attach" plugin request, whose content is an AttachData message that serialises to a
 * JSON object with plugin and handle_type fields.
 */
package app.janus.signaling

import app.serial.AbstractDecoder as JsonMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.janus.data.PluginData
import app.janus.data.PluginRequest

internal class AttachPluginRequest(
    pluginData: PluginData,
    content: JsonMessage
) : PluginRequest<JsonMessage>("attach", pluginData, content) {

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.media.JanusAttachPlugin.Data")
    class AttachData constructor(
        @SerialName("plugin") private val plugin: String,
        @SerialName("handle_type") private val handleType: String
    ) : JsonMessage() {

        /**
         * Fixes plugin to "janus.plugin.anymeeting", so callers pass only the handle type.
         */
        constructor(handleType: String) : this("janus.plugin.anymeeting", handleType)

        /**
         * The private constructor properties are still written under their SerialName keys.
         */
        override fun toJson(): String {
            return Json.encodeToString(this)
        }
    }
}
