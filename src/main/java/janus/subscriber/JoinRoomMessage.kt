/*
 * Builds the request that joins a room as a subscriber to one feed: room and pin come from the
 * participant, the starting simulcast layers come from the config, and the shared lenient Json
 * encodes the body into the base message for pluginData.
 */
package janus.subscriber

import app.call.config.Participant
import app.call.config.VideoSimulcastConfig
import app.meeting.session.JsonConfig
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement

/**
 * A null videoRoomPin is sent as an empty pin, so the pin field is always present.
 */
class JoinRoomMessage(
    pluginData: PluginData,
    attendantInfo: Participant,
    feed: Long,
    simulcastConfig: VideoSimulcastConfig,
    audioEnabled: Boolean,
    videoEnabled: Boolean
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.lenientJson.encodeToJsonElement(
        JoinRoomBody(
            pin = attendantInfo.videoRoomPin.orEmpty(),
            room = attendantInfo.sessionId,
            feed = feed,
            substream = simulcastConfig.getSubStream(),
            temporal = simulcastConfig.getTemporal(),
            audio = audioEnabled,
            video = videoEnabled
        )
    )
) {
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.janus.message.subscriber.SubscriberJoinRoom.Body")
    class JoinRoomBody(
        val pin: String,
        @Required val request: String = "join",
        @Required val ptype: String = "subscriber",
        val room: Long,
        val feed: Long,
        val substream: Int,
        val temporal: Int,
        val audio: Boolean,
        val video: Boolean
    )
}
