package janus.message2

import app.janus.peer.SipPeerConfig
import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

class SipRegister(
    config: SipPeerConfig,
) : MessageRequest(
    pluginData = config.pluginData,
    body = JsonConfig.defaultJson.encodeToJsonElement(
        SipRegisterBody(
            username = config.userName,
        )
    ),
    jsep = null,
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.sip.SipRegister.Body")
    class SipRegisterBody(
        val username: String,
        @Required
        val request: String = "register",
        @Required
        val type: String = "guest",
    )

    companion object {
        /**
         * With SIP enabled the registered name is the SIP user name, otherwise the guest name.
         */
        private val SipPeerConfig.userName: String
            get() = if (isSipEnabled)
                sipInfo.userName
            else
                sipInfo.guestName
    }
}
