/*
 * Builds the toggle-recording client event, which carries no payload.
 */
package app.janus.request

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.encodeToString

class ToggleRecordingCommand : ClientEvent<Any>(
    "toggle-recording",
    null
) {
    override fun toJson(): String? {
        // The constructor passes a null payload, so let is skipped and toJson returns null.
        val jsonString = data?.let {
            JsonConfig.json.encodeToString(it)
        }
        
        return jsonString
    }
}
