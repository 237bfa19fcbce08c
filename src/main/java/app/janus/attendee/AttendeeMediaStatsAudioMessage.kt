/*
 * Sends the audio input device name as an "attendee-mediastats" client event. The JSON holds only
 * the StatsDeviceInfo payload, encoded with the shared lenient Json configuration.
 */
package app.janus.attendee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class AttendeeMediaStatsAudioMessage(
    audioIn: String?
) : ClientEvent<AttendeeMediaStatsAudioMessage.StatsDeviceInfo>(
    "attendee-mediastats",
    StatsDeviceInfo(audioIn)
) {

    /**
     * Only the payload is encoded, so the event name is not part of the JSON body.
     */
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data as? StatsDeviceInfo)

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.media.MessageMediaStatsAudio.StatsDeviceInfo")
    class StatsDeviceInfo(val audioIn: String?)
}
