/*
 * Login details sent as the authenticate command's data; screenName and attendeeType are the wire
 * keys for the name and type fields.
 */
package connection

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.message.meeting.AttendantLoginInfo")
class AttendantLoginInfo(
    val attendantId: Long,
    val attendantLoginId: Long?,
    @SerialName("screenName")
    val attendantName: String,
    val email: String,
    val location: String?,
    @SerialName("attendeeType")
    val attendantType: String,
    val token: String,
    val isTrusted: Boolean,
    val isExternal: Boolean
) {
    // Fixed client capabilities, always written to the payload.
    @Required
    val hasWebRTC: Boolean = true

    @Required
    val isMobileAppUser: Boolean = true

    @Required
    val supportsPrivateChat: Boolean = true

    @Required
    val supportsE2EE: Boolean = true
}
