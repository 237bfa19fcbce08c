/*
 * Defines the client event that carries the incoming video value under the type
 * attendee-mediastats and serializes its payload with the lenient JSON settings.
 */
package app.janus.attendee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class AttendeeMediaStatsMessage2(videoIn: String) : ClientEvent<AttendeeMediaStatsMessage2.StatsDeviceInfo>(
    "attendee-mediastats",
    StatsDeviceInfo(videoIn)
) {
    override fun toJson(): String {
        // The safe cast yields null for a payload of another type, which encodes as the JSON
        // literal null.
        return JsonConfig.lenientJson.encodeToString(
            data as? StatsDeviceInfo
        )
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.media.MessageMediaStatsVideo.StatsDeviceInfo")
    class StatsDeviceInfo(private val videoIn: String)
}
