/*
 * Wraps an attendee id string as a serializable value compared by content.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendantId")
data class AttendantId(private val attendantId: String)
