/*
 * Serializable wrapper for a numeric attendee id, compared by value and printed with its number.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendantIdLong")
data class AttendantIdLong(val attendantId: Long) {

    override fun toString(): String =
        "AttendantIdLong(attendantId=$attendantId)"
}
