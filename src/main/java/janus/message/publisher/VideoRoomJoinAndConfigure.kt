/*
 * Builds the single request that joins a video room as a publisher and configures its stream in
 * one step. Room, PIN and display name come from the Participant, and the id comes from the
 * caller. The media settings come from VideoPublisherConfig, resolved the same way as in the plain
 * configure request. Everything is packed into Body, encoded once with JsonConfig.json, and sent
 * with the jsep through the MessageRequest base.
 */
package janus.message.publisher

import app.call.config.Participant
import app.call.config.VideoPublisherConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement
import janus.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import app.meeting.session.JsonConfig

/**
 * A null videoRoomPin becomes an empty string, so pin is never null in the body. The room value is
 * taken from the participant's sessionId. With config null, bitrate is null and the codec is VP8.
 */
class VideoRoomJoinAndConfigure(
    pluginData: PluginData,
    jsep: Jsep,
    attendantInfo: Participant,
    id: Long,
    audio: Boolean,
    video: Boolean,
    config: VideoPublisherConfig?
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.json.encodeToJsonElement(
        Body(
            pin = attendantInfo.videoRoomPin.orEmpty(),
            room = attendantInfo.sessionId,
            display = attendantInfo.displayName,
            id = id,
            audio = audio,
            video = video,
            bitrate = config?.bitrate,
            videoCodec = config?.codec ?: VideoCodecType.VP8
        )
    ),
    jsep = jsep
) {

    // Every field is required in the serialized form, so the fixed request and
    // ptype values are passed in through the primary constructor rather than as defaults.
    @Serializable
    class Body private constructor(
        val pin: String,
        val request: String,
        val room: Long,
        val display: String,
        val id: Long,
        val ptype: String,
        val audio: Boolean,
        val video: Boolean,
        val bitrate: Int?,
        @SerialName("videocodec")
        val videoCodec: VideoCodecType
    ) {
        /**
         * This constructor fixes request to "joinandconfigure" and ptype to "publisher", so this
         * body always joins as a publisher. kotlinx.serialization writes properties in declaration
         * order, which puts pin first in the encoded object.
         */
        constructor(
            pin: String,
            room: Long,
            display: String,
            id: Long,
            audio: Boolean,
            video: Boolean,
            bitrate: Int?,
            videoCodec: VideoCodecType
        ) : this(
            pin = pin,
            request = "joinandconfigure",
            room = room,
            display = display,
            id = id,
            ptype = "publisher",
            audio = audio,
            video = video,
            bitrate = bitrate,
            videoCodec = videoCodec
        )
    }
}
