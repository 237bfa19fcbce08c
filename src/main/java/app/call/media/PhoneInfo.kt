/*
 * Serializable phone dial-in settings, serialized under a fixed serial name rather than this
 * package's class name, which polymorphic encodings use as the type tag.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.settings.PhoneInfo")
class PhoneInfo(
    @SerialName("sipURI")
    val sipURI: String,
    @SerialName("server")
    val server: String,
    @SerialName("conferenceUUID")
    val conferenceUUID: Long,
    @SerialName("phoneConferenceUserID")
    val phoneConferenceUserID: Long,
    @SerialName("phoneNumberFree")
    val phoneNumberFree: String? = null,
    @SerialName("phoneNumberToll")
    val phoneNumberToll: String? = null,
    @SerialName("presenterPIN")
    val presenterPIN: String? = null,
    @SerialName("attendeePIN")
    val attendeePIN: String? = null
)
