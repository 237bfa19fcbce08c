/*
 * Sends an already-built MediaStats object, which may be null, as an "attendee-mediastats" client
 * event.
 */
package app.janus.attendee

import analytics.MediaStats
import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.encodeToString

class AttendeeMediaStatsMessage(
    stats:MediaStats?
) : ClientEvent<MediaStats>("attendee-mediastats", stats) {

    /**
     * Not serialized: toJson encodes only data.
     */
    val type: String = "attendee-mediastats"

    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data as? MediaStats)
}
