package janus.message2

import app.meeting.session.JsonConfig
import janus.message.Jsep
import janus.message.MessageRequest
import janus.plugin.PluginData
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
