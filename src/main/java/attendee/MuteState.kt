package attendee

import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The action has no default, so a payload without it fails to decode; requester must be present,
 * though both its fields may be absent.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.MuteState")
data class MuteState(
    @SerialName("requester") val requester: Requester,
    @SerialName("updatedAttendee") val attendee: JsonElement? = null,
    @SerialName("action") val action: String
) {
    // Declared outside the constructor, so it takes no part in equals, hashCode and toString
    @SerialName("email")
    var email: String? = null

    // Decodes the attendee payload; null when it is absent or cannot be decoded
    fun getUpdatedAttendee(): UpdatedAttendee? =
        runCatching {
            // A null attendee yields null without decoding; any decoding failure, such as a
            // missing id, is also swallowed as null.
            attendee?.let { JsonConfig.defaultJson.decodeFromJsonElement<UpdatedAttendee>(it) }
        }.getOrNull()

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.attendee.MuteState.UpdatedAttendee")
    data class UpdatedAttendee(
        @SerialName("id") val id: String,
        @SerialName("name") val name: String,
        @SerialName("isPhoneUser") val isPhoneUser: Boolean
    )

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.attendee.MuteState.Requester")
    data class Requester(
        @SerialName("id") val id: String? = null,
        @SerialName("name") val name: String? = null
    )
}
