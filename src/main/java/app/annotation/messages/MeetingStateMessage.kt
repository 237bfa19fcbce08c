/*
 * Builds meeting-state client events such as annotation ICE candidates, join-request acceptance,
 * device-permission updates and title changes. Each constructor sets the event name, the payload
 * and a numeric type. toJson switches on that type to cast the payload back and encode it with
 * JsonConfig, returning null for event types that carry no body.
 */
package app.annotation.messages

import annotation2.AnnotationIceCandidate
import app.events.ClientEvent
import app.meeting.session.JsonConfig
import attendee.AttendeeJoinRequest
import attendee.AttendeeJoinRequestsArray
import attendee.DisableJoinRequest
import app.janus.data.Candidate
import janus.trickle.IceCandidate2
import janus.event.MeetingTitle
import janus.model.meeting.AttendeeDevicePermissions
import janus.model.meeting.DevicePermissions
import janus.model.meeting.Devices
import kotlinx.serialization.encodeToString

class MeetingStateMessage : ClientEvent<Any?> {

    var type : Int

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> payload(): T? = data as? T

    constructor(iceCandidate: AnnotationIceCandidate?) : super(
        "sa-new-ice-candidate", iceCandidate
    ) {
        type = 0
    }

    /**
     * Repacks the trickled candidate fields into a Candidate, passing screenSubscriber before
     * publisherId to AnnotationIceCandidate. It then delegates so the payload follows the same
     * path as the single-argument constructor.
     */
    constructor(iceCandidate: IceCandidate2, publisherId: Long, screenSubscriber: Long) : this(
        AnnotationIceCandidate(screenSubscriber, publisherId, Candidate(iceCandidate.candidate, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.endOfCandidates))
    ) {
        type = 0
    }

    /**
     * Only 7 and 4 get payloads, a default AttendeeDevicePermissions and a DisableJoinRequest.
     * Every other value carries null, and any value not listed is sent as "attendee-list".
     */
    constructor(eventType: Int) : super(
        when (eventType) {
            11 -> "max-video-feed-reached"
            10 -> "sfu-screenshare-stopped"
            9 -> "firebase-info"
            8 -> "end-meeting"
            7 -> "attendee-device-permissions-updated"
            6 -> "request-raised-hands"
            5 -> "clear-meeting-chat-messages"
            4 -> "disable-join-requests"
            else -> "attendee-list"
        },
        when (eventType) {
            7 -> AttendeeDevicePermissions(DevicePermissions(), Devices())
            4 -> DisableJoinRequest()
            else -> null
        }
    ) {
        type = eventType
    }

    /**
     * With eventType 13 the Boolean itself is the payload and reaches toJson's else branch, so
     * (true, 13) encodes as "true". Other types send no data and choose suspend or continue from
     * enabled.
     */
    constructor(enabled: Boolean, eventType: Int) : super(
        when (eventType) {
            13 -> "sfu-video-mute"
            else -> if (enabled) "sa-suspend" else "sa-continue"
        },
        when (eventType) {
            13 -> enabled
            else -> null
        }
    ) {
        type = eventType
    }

    constructor(
        requests: Set<AttendeeJoinRequest>
    ) : super("join-requests-accepted", AttendeeJoinRequestsArray(requests)) {
        type = 3
    }

    /**
     * Type 12 is the only value whose toJson branch reads a MeetingTitle.
     */
    constructor(title: String) : super("meeting-title-updated", MeetingTitle(title)) {
        type = 12
    }

    override fun toJson(): String? = when (type) {
        0 -> JsonConfig.json.encodeToString(payload<AnnotationIceCandidate>())
        1 -> null
        2 -> null
        3 -> JsonConfig.json.encodeToString(payload<AttendeeJoinRequestsArray>())
        4 -> JsonConfig.json.encodeToString(payload<DisableJoinRequest>())
        5 -> null
        6 -> null
        7 -> JsonConfig.json.encodeToString(payload<AttendeeDevicePermissions>())
        8 -> null
        9 -> null
        10 -> null
        11 -> null
        12 -> JsonConfig.json.encodeToString(payload<MeetingTitle>())
        else -> JsonConfig.json.encodeToString(payload<Boolean>())
    }
}
