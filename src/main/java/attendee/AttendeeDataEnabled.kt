/*
 * Serializable message pairing an attendee id with an enabled flag that defaults to false.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeDataEnabled")
data class AttendeeDataEnabled(
    public val attendantId: String,
    public val isEnabled: Boolean = false
)
