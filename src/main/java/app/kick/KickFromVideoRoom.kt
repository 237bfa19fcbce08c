/*
 * Client event named kick-from-videoroom whose payload says which streams to remove; toJson
 * serializes only that payload, and the default payload has both flags false.
 */
package app.kick

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Kicks from the video room. Its info selects which stream(s) to remove: "screen" and "fileplay".
 */
class KickFromVideoRoom : ClientEvent<KickFromVideoRoom.KickVideoRoomInfo>(
    "kick-from-videoroom",
    KickFromVideoRoom.KickVideoRoomInfo()
) {
    override fun toJson(): String {
        // The safe cast gives null when data is not a KickVideoRoomInfo, and null then encodes as
        // JSON null.
        return JsonConfig.lenientJson.encodeToString(data as? KickFromVideoRoom.KickVideoRoomInfo)
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.video.RequestKickVideoRoom.KickVideoRoomInfo")
    class KickVideoRoomInfo(
        @Required private val screen: Boolean = false,
        @Required private val fileplay: Boolean = false
    )
}
