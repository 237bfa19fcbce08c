/*
 * Builds the message that starts a SIP call. It pairs the given JSEP with a body holding the SIP
 * URI, a fixed call request, reinvite auto-accept, and headers derived from the peer config and
 * the mute state. The plugin data comes from the config's peer connection.
 */
package janus.message2

import app.janus.peer.SipPeerConfig
import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

class SipCallStart(
    config: SipPeerConfig,
    jsep: Jsep,
    isMuted: Boolean,
) : MessageRequest(
    pluginData = config.peerConnection,
    body = JsonConfig.defaultJson.encodeToJsonElement(
        SipCallStartBody(
            uri = config.sipInfo.sipUri,
            headers = config.headers(isMuted),
        )
    ),
    jsep = jsep
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.sip.SipCallStart.Body")
    class SipCallStartBody(
        val uri: String,
        @Required
        val autoacceptReinvites: Boolean = true,
        val headers: Map<String, String>,
        @Required
        val request: String? = "call",
    )

    companion object {
        /**
         * The tags are joined with spaces into one header value; for a muted host on the screen
         * connection the value is "screen host audio-mute video-mute".
         */
        private fun SipPeerConfig.headers(isMuted: Boolean): Map<String, String> {
            val headers = mutableMapOf<String, String>()
            val tags = mutableListOf<String>()

            if (sipEnabled) {
                tags.add("screen")
            } else {
                tags.add("video")
            }

            if (attendantInfo.isHost)
                tags.add("host")

            if (isMuted)
                tags.add("audio-mute")

            // This tag is added unconditionally, so the header value always ends with video-mute.
            tags.add("video-mute")
            headers["X-AM-SFU"] = tags.joinToString(" ")
            // A null handle id leaves this header out entirely instead of sending an empty value.
            attendantInfo.handleId?.let { headers["X-AM-SFU-ALID"] = it.toString() }
            headers["X-AM-SFU-ATTID"] = attendantInfo.attendeeId.toString()
            return headers
        }
    }
}
