/*
 * Lists the invited-attendee properties, each serialized under the JSON name given by its
 * SerialName annotation.
 */
package net.evvotec.anymeeting.janus.data.model.attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InvitedAttendeePropertyType {
    @SerialName("name")
    NAME,

    @SerialName("imageURL")
    IMAGE_URL,

    @SerialName("responseStatus")
    RESPONSE_STATUS,
}
