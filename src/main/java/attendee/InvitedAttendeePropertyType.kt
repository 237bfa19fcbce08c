/*
 * Lists the attendee properties a partial property can name; each serial name equals the matching
 * InvitedAttendee field.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InvitedAttendeePropertyType {
    @SerialName("name")
    NAME,

    @SerialName("imageURL")
    IMAGE_URL,

    @SerialName("responseStatus")
    RESPONSE_STATUS;
}
