/*
 * Builds the two connection messages, authenticate with login details and client-end with the
 * attendee id, and serializes only their data payload through the shared lenient Json.
 */
package connection

import app.meeting.session.JsonConfig
import kotlinx.serialization.encodeToString
import app.events.MessageEvent
import attendee.AttendeeId

class AuthenticateCommand : MessageEvent<Any> {

    constructor(
        meetingCode: String,
        data: AttendantLoginInfo
    ) : super("authenticate", meetingCode, data)

    /**
     * Client-end carries no meeting code.
     */
    constructor(attendeeId: Long) : super("client-end", null, AttendeeId(attendeeId))

    override fun toJson(): String = when (data) {
        is AttendeeId -> JsonConfig.lenientJson.encodeToString(data as? AttendeeId)
        else -> JsonConfig.lenientJson.encodeToString(data as? AttendantLoginInfo)
    }
}
