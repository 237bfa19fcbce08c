/*
 * Builds an update request that carries a new JSEP on the given plugin data; the body holds only
 * the fixed update request, encoded at construction.
 */
package janus.message2

import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

class SipCallUpdate(
    jsep: Jsep,
    pluginData: PluginData,
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.defaultJson.encodeToJsonElement(SipCallUpdateBody()),
    jsep = jsep
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.sip.SipCallUpdate.Body")
    class SipCallUpdateBody(
        @Required
        val request: String = "update",
    )
}
