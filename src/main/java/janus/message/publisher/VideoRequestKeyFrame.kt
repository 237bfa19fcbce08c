package janus.message.publisher

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import app.meeting.session.JsonConfig

/**
 * Asks the publisher to send a key frame, using a "configure" request with keyframe set, so no
 * jsep is attached.
 */
class VideoRequestKeyFrame(
    pluginData: PluginData
): MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.json.encodeToJsonElement(
        Body()
    ),
    jsep = null
) {

    // Every field is required in the serialized form, so the fixed values are
    // passed in through the primary constructor rather than as defaults.
    @Serializable
    class Body private constructor(
        val request: String,
        val keyframe: Boolean
    ) {
        /**
         * The only way to build a body, so request is always "configure" and keyframe is always
         * true.
         */
        constructor() : this(request = "configure", keyframe = true)
    }
}
