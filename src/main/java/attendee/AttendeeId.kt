/*
 * Wraps one Long attendee id in a serializable value whose equality, hash and text form depend
 * only on that number, so instances with equal ids act as the same key.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeId")
internal class AttendeeId(val attendeeId: Long) {

    override fun toString() =
        "AttendeeId(attendeeId=$attendeeId)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeId) return false

        return attendeeId == other.attendeeId
    }

    override fun hashCode() =
        attendeeId.hashCode()
}
