/*
 * Produces signaling and in-meeting client events: SDP offers and answers for the annotation
 * session, chat, join-request declines, per-attendee messages and security settings. A constructor
 * fixes the event name, payload and numeric type. toJson uses the type to recover the payload
 * class for encoding with JsonConfig. Types 2, 3, 5, 7, 8 and 9 return null.
 */
package app.annotation.messages

import annotation2.AnnotationJSEPAnswer
import annotation2.AnnotationJSEPOffer as AnnotationJsepOffer
import app.call.media.MeetingSecuritySettings
import app.events.ClientEvent
import app.meeting.session.JsonConfig
import attendee.AttendantId
import attendee.AttendeeJoinRequest
import chat.ChatMessageToSend
import chat.SendingChatMessage
import janus.event.AttendeeEvent
import janus.message.Jsep
import kotlinx.serialization.encodeToString

class SignalingMessage : ClientEvent<Any?> {

    // Selects which payload type toPayload() serializes
    var type: Int

    /**
     * Returns null instead of throwing when data is not a T.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> payload(): T? = data as? T

    constructor(answer: AnnotationJSEPAnswer?) : super(
        "sa-answer-created", answer
    ) {
        type = 0
    }

    constructor(offer: AnnotationJsepOffer?) : super(
        "sa-offer-created", offer
    ) {
        type = 1
    }

    /**
     * Builds the offer with publisherId first and screenRecipient second, passing jsep by name,
     * then reuses the offer constructor.
     */
    constructor(jsep: Jsep, publisherId: Long, screenRecipient: Long) : this(
        AnnotationJsepOffer(publisherId, screenRecipient, jsep = jsep)
    ) {
        type = 1
    }

    /**
     * The answer takes publisherId, subscriberId, penColor and jsep in that order and is then
     * routed through the answer constructor.
     */
    constructor(
        jsep: Jsep,
        penColor: String,
        publisherId: Long,
        subscriberId: Long
    ) : this(
        AnnotationJSEPAnswer(publisherId, subscriberId, penColor, jsep)
    ) {
        type = 0
    }

    /**
     * These events never carry data; any value not listed is sent as "play-knock-sound".
     */
    constructor(eventType: Int) : super(
        when (eventType) {
            7 -> "raise-hand"
            5 -> "audio-mute-all"
            3 -> "invited-attendee-list"
            8 -> "initial-payload"
            9 -> "retrieve-content-status"
            else -> "play-knock-sound"
        }, null
    ) {
        type = eventType
    }

    /**
     * The chat is private exactly when attendeeId is set; a null attendeeId gives isPrivate false
     * and a null attendee.
     */
    constructor(message: ChatMessageToSend) : super(
        "send-chat", SendingChatMessage(isPrivate = message.attendeeId != null, message = message.message, attendee = message.attendeeId)
    ) {
        type = 6
    }

    constructor(joinRequest: AttendeeJoinRequest?) : super("join-request-declined", joinRequest) {
        type = 4
    }

    /**
     * Type 11 sends the id as a string inside AttendantId. Any other type sends an
     * orientationchange AttendeeEvent, which toJson encodes only under type 10.
     */
    constructor(attendeeId: Long, eventType: Int) : super(
        when (eventType) {
            11 -> "query-recording-status"
            else -> "attendee-message"
        }, when (eventType) {
            11 -> AttendantId(attendeeId.toString())
            else -> AttendeeEvent("orientationchange", attendeeId)
        }

    ) {
        type = eventType
    }

    constructor(settings: MeetingSecuritySettings) : super(
        "update-security-settings", settings
    ) {
        type = 12
    }

    override fun toJson(): String? = when (type) {
        0 -> JsonConfig.json.encodeToString(payload<AnnotationJSEPAnswer>())
        1 -> JsonConfig.json.encodeToString(payload<AnnotationJsepOffer>())
        2 -> null
        3 -> null
        4 -> JsonConfig.json.encodeToString(payload<AttendeeJoinRequest>())
        5 -> null
        6 -> JsonConfig.json.encodeToString(payload<SendingChatMessage>())
        7 -> null
        8 -> null
        9 -> null
        10 -> JsonConfig.json.encodeToString(payload<AttendeeEvent>())
        11 -> JsonConfig.json.encodeToString(payload<AttendantId>())
        else -> JsonConfig.json.encodeToString(payload<MeetingSecuritySettings>())
    }
}
