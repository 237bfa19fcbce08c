/*
 * Builds the guest SIP registration message without a JSEP. It is sent on the config's peer
 * connection, with a user name chosen by whether the config is the screen-share one.
 */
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
    pluginData = config.peerConnection,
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
         * The screen-share connection (sipEnabled) registers under the screen-share SIP user
         * name, the audio connection under the SIP user name.
         */
        private val SipPeerConfig.userName: String
            get() = if (sipEnabled)
                /**
                 * The choice rests only on sipEnabled, the same flag that picks the screen or
                 * video tag in the call start headers.
                 */
                sipInfo.sipUserNameScreenShare
            else
                sipInfo.sipUserName
    }
}
