/*
 * Builds the plugin message that changes an existing publisher's media settings. The audio and
 * video flags, the optional bitrate and the codec go into a serializable Body. That Body is
 * encoded once, at construction, into a JSON element through the shared JsonConfig.json instance.
 * The result is then handed with the jsep to the MessageRequest base constructor.
 */
package janus.message.publisher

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
 * When config is null, bitrate is encoded as null and the codec falls back to VP8, so the body
 * always names a codec.
 */
class VideoRoomConfigure(
    pluginData: PluginData,
    jsep: Jsep,
    audio: Boolean,
    video: Boolean,
    config: VideoPublisherConfig?
) : MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.json.encodeToJsonElement(
        Body(
            audio = audio,
            video = video,
            bitrate = config?.bitrate,
            videoCodec = config?.codec ?: VideoCodecType.VP8
        )
    ),
    jsep = jsep
) {

    // Every field is required in the serialized form, so the fixed request
    // value is passed in through the primary constructor rather than as a default.
    @Serializable
    class Body private constructor(
        val request: String,
        val audio: Boolean,
        val video: Boolean,
        val bitrate: Int?,
        @SerialName("videocodec")
        val videoCodec: VideoCodecType
    ) {
        /**
         * Callers choose only the media flags, the bitrate and the codec, while request is always
         * "configure". Because of this, every encoded Body names that request, and videoCodec is
         * written under the "videocodec" key.
         */
        constructor(
            audio: Boolean,
            video: Boolean,
            bitrate: Int?,
            videoCodec: VideoCodecType
        ) : this(
            request = "configure",
            audio = audio,
            video = video,
            bitrate = bitrate,
            videoCodec = videoCodec
        )
    }
}
