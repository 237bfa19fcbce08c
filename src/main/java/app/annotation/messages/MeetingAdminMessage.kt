/*
 * Wraps administrative meeting commands as named client events: each constructor picks the event
 * name and payload object and records a numeric type. toJson later uses that type to choose the
 * class the stored data is cast to before encoding it with the shared JsonConfig serializer. A
 * constructor's type and payload must therefore stay paired with the matching toJson branch.
 */
package app.annotation.messages

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import attendee.AttendantId
import attendee.AttendantIdLong
import attendee.AttendeeJoinRequest
import attendee.AttendeeJoinRequestsArray
import janus.event.AttendeeEvent
import janus.event.JoinMessage
import janus.model.meeting.BroadcastOptions
import janus.model.meeting.MeetingLocked
import kotlinx.serialization.encodeToString

class MeetingAdminMessage : ClientEvent<Any?> {

    // Selects which payload type toPayload() serializes
    val type: Int

    /**
     * A cast to the wrong class gives null rather than throwing.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> payload(): T? = data as? T

    /**
     * Type 11 has no toJson branch of its own and falls to the else branch, which encodes this
     * AttendeeEvent together with the code.
     */
    constructor(attendeeId: Long, code: Int) : super(
        "attendee-message", AttendeeEvent("slowlink", attendeeId, code = code)
    ) {
        type = 11
    }

    constructor(requests: Set<AttendeeJoinRequest>) : super(
        "join-requests-declined", AttendeeJoinRequestsArray(requests)
    ) {
        type = 4
    }

    /**
     * Type is the caller's eventType: 5 yields a waiting-room JoinMessage, and anything else
     * yields a kick carrying AttendantId, which toJson encodes only under type 2.
     */
    constructor(
        attendeeId: String, eventType: Int
    ) : super(
        when (eventType) {
            5 -> "message-to-waiting-room"
            else -> "kick-attendee"
        },
        when (eventType) {
            5 -> JoinMessage(attendeeId)
            else -> AttendantId(attendeeId)
        }
    ) {
        type = eventType
    }

    constructor(joinRequest: AttendeeJoinRequest?) : super("join-request-accepted", joinRequest) {
        type = 3
    }

    /**
     * Only 7 carries a payload. The values 6, 8 and 9, whose toJson branches return null, have no
     * data. Any other value is sent as "sa-enabled", also with no data.
     */
    constructor(eventType: Int) : super(
        when (eventType) {
            7 -> "set-broadcast-option"
            6 -> "disable-meeting-encryption"
            9 -> "retrieve-meeting-security-settings"
            8 -> "sfu-screenshare-started"
            else -> "sa-enabled"
        },
        when (eventType) {
            7 -> BroadcastOptions()
            else -> null
        }
    ) {
        type = eventType
    }

    /**
     * A Long argument selects this constructor and an Int selects the eventType one, so a literal
     * like 5 needs an L suffix to reach here.
     */
    constructor(attendeeId: Long) : super(
        "sa-request-connection", AttendantIdLong(attendeeId)
    ) {
        type = 0
    }

    constructor(payload: Boolean) : super("set-meeting-locked", MeetingLocked(payload)) {
        type = 10
    }

    override fun toJson(): String? = when (type) {
        0 -> JsonConfig.json.encodeToString(payload<AttendantIdLong>())
        1 -> null
        2 -> JsonConfig.json.encodeToString(payload<AttendantId>())
        3 -> JsonConfig.json.encodeToString(payload<AttendeeJoinRequest>())
        4 -> JsonConfig.json.encodeToString(payload<AttendeeJoinRequestsArray>())
        5 -> JsonConfig.json.encodeToString(payload<JoinMessage>())
        6 -> null
        7 -> JsonConfig.json.encodeToString(payload<BroadcastOptions>())
        8 -> null
        9 -> null
        10 -> JsonConfig.json.encodeToString(payload<MeetingLocked>())
        else -> JsonConfig.json.encodeToString(payload<AttendeeEvent>())
    }
}
