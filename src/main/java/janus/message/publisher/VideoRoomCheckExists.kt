package janus.message.publisher

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.encodeToJsonElement
import net.evvotec.anymeeting.janus.data.model.janus.message.JanusMessage as MessageRequest
import app.janus.data.PluginData
import app.meeting.session.JsonConfig

/**
 * Asks whether the given room exists. No jsep goes with it because no media is negotiated.
 */
class VideoRoomCheckExists(
    pluginData: PluginData,
    room: Long
): MessageRequest(
    pluginData = pluginData,
    body = JsonConfig.json.encodeToJsonElement(
        Body(room = room)
    ),
    jsep = null
) {

    // Every field is required in the serialized form, so the fixed request
    // value is passed in through the primary constructor rather than as a default.
    @Serializable
    class Body private constructor(
        val request: String,
        val room: Long
    ) {
        /**
         * Pins request to "exists" so callers supply only the room.
         */
        constructor(room: Long) : this(request = "exists", room = room)
    }
}
