/*
 * Builds a "message" plugin request that carries a JSON body and an optional session description,
 * both wrapped in Data.
 */
package net.evvotec.anymeeting.janus.data.model.janus.message

import app.serial.AbstractDecoder
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import app.janus.data.PluginData
import app.janus.data.PluginRequest

open class JanusMessage (
    pluginData: PluginData,
    body: JsonElement,
    jsep: JSEP? = null
) : PluginRequest<JanusMessage.Data>(
    "message",
    pluginData,
    Data(body, jsep),
) {
    @Serializable
    class Data(
        val body: JsonElement,
        val jsep: JSEP? = null
    ): AbstractDecoder(){

        /**
         * With the default Json settings, default values are not encoded, so a null jsep is left
         * out of the output.
         */
        override fun toJson(): String {
            return Json.encodeToString(this)
        }
    }
}
