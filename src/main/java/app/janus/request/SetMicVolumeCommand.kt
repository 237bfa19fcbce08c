/*
 * Builds the client event that sets the microphone volume. The integer is wrapped in a payload,
 * and toJson encodes only that payload with JsonConfig.
 */
package app.janus.request

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The volume is passed on unchecked, so no range is enforced here.
 */
class SetMicVolumeCommand(volume: Int) : ClientEvent<SetMicVolumeCommand.SetMicVolumePayload>(
    "fs-set-mic-volume",
    SetMicVolumeCommand.SetMicVolumePayload(volume)
) {
    override fun toJson(): String? {
        val jsonString = JsonConfig.json.encodeToString(this.data as? SetMicVolumePayload)

        return jsonString
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.settings.RequestSetMicVolume.MicVolume")
    class SetMicVolumePayload(
        val value: Int
    )
}
