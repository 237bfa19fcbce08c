/*
 * Builds the client event that sets the denoise level. The given Quality goes into a payload under
 * the event name, and toJson encodes only that payload with the shared JsonConfig settings.
 */
package app.janus.request

import app.call.media.Quality
import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class SetDenoiseLevelCommand(denoise: Quality) :
    ClientEvent<SetDenoiseLevelCommand.SetDenoiseLevelPayload>(
        "fs-denoise",
        SetDenoiseLevelCommand.SetDenoiseLevelPayload(denoise)
    ) {
    override fun toJson(): String? {
        // If the cast fails, the nullable serializer encodes the JSON literal null.
        val jsonString = JsonConfig.json.encodeToString(this.data as? SetDenoiseLevelPayload)
        
        return jsonString
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.settings.RequestSetDenoiseLevel.Data")
    class SetDenoiseLevelPayload(
        val denoiseValue: Quality
    )
}
