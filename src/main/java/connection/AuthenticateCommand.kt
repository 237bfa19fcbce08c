package connection

import app.meeting.session.JsonConfig
import kotlinx.serialization.encodeToString
import app.events.MessageEvent
import attendee.AttendeeId

class AuthenticateCommand : MessageEvent {

    constructor(
        meetingCode: String,
        data: AttendantLoginInfo
    ) : super(command = "authenticate", room = meetingCode, data = data)

    /**
     * Sends no room, only the attendee id wrapped as an object.
     */
    constructor(attendeeId: Long) : super(command = "client-end", room = null, data = AttendeeId(attendeeId))

    /**
     * The safe casts mean a data value of any other type encodes as null rather than failing.
     */
    override fun encodePayload(): String = when (data) {
        is AttendeeId -> JsonConfig.lenientJson.encodeToString(data as? AttendeeId)
        else -> JsonConfig.lenientJson.encodeToString(data as? AttendantLoginInfo)
    }
}
