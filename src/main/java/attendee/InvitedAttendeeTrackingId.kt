/*
 * Wraps an invited attendee's numeric tracking id, serialized by kotlinx under the JSON key
 * trackingId.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.InvitedAttendeeTrackingId")
data class InvitedAttendeeTrackingId(@SerialName("trackingId") val trackingId: Long)
