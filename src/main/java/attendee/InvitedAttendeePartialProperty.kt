/*
 * Pairs an attendee tracking id with one property type from InvitedAttendeePropertyType and an
 * optional string value; equality and hashing cover all three fields.
 */
package attendee

import kotlinx.serialization.Serializable

@Serializable
class InvitedAttendeePartialProperty(
    val trackingId: Long,
    val propName: InvitedAttendeePropertyType,
    val propValue: String? = null,
) {
    override fun toString(): String =
        "InvitedAttendeePartialProperty(trackingId=" + trackingId + ", type=" + propName + ", value=" + propValue + ')'

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvitedAttendeePartialProperty) return false
        if (trackingId != other.trackingId) return false
        if (propName != other.propName) return false
        if (propValue != other.propValue) return false
        return true
    }

    override fun hashCode(): Int {
        // For trackingId 1 this gives (1*31 + propName hash)*31 + value hash, where a null value
        // adds 0.
        var result: Int = trackingId.hashCode()
        result = (propName.hashCode() + (result * 31))
        return (result * 31) + (propValue?.hashCode() ?: 0)
    }
}
