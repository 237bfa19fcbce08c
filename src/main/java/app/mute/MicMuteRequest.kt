/*
 * Builds the client event that reports a microphone change to the meeting node. The constructor
 * inverts the audio flag into isMuted.
 */
package app.mute

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Tells the meeting node that this attendee's microphone was turned on or off (RtcAudioManager
 * sends it when audio is enabled or disabled); the node passes it on as "audio-updated".
 */
class MicMuteRequest(
    attendantId: Long,
    isAudioEnabled: Boolean,
    isEchoCancellationEnabled: Boolean
) : ClientEvent<MicMuteRequest.AudioUpdate>(
    "audio-updated",
    AudioUpdate(attendantId.toString(), !isAudioEnabled, isEchoCancellationEnabled)
) {
    /**
     * Only the payload is serialized, not the event name, and the encoder is the lenient Json
     * configuration.
     */
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data)

    /**
     * For example, attendee 42 with audio on and echo cancellation off gives
     * {"userId":"42","isMuted":false,"echoCancellation":false}.
     */
    @Serializable
    data class AudioUpdate(
        @SerialName("userId") val userId: String,
        @SerialName("isMuted") val isMuted: Boolean,
        @SerialName("echoCancellation") val echoCancellation: Boolean,
    )
}
