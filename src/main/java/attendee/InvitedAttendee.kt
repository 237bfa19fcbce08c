/*
 * Describes an invited attendee whose name, image and response status stay mutable, while the
 * fixed tracking id alone defines identity for equality and hashing.
 */
package attendee

import kotlinx.serialization.Serializable

@Serializable
class InvitedAttendee(
    val trackingId: Long,
    var name: String? = null,
    var imageURL: String? = null,
    var responseStatus: String? = null,
) {
    override fun toString(): String = "InvitedAttendee(trackingId=" +
        trackingId + ", name=" + name + ", imageURL=" + imageURL + ", responseStatus=" + responseStatus + ')'

    // Attendees are identified by their tracking id only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes rejects null and any other type before the cast.
        if (InvitedAttendee::class.java != other?.javaClass) return false
        other as InvitedAttendee
        return trackingId == other.trackingId
    }

    /**
     * Hashing only the tracking id keeps hashCode consistent with equals, so changing name or
     * status never moves an instance within a hash set.
     */
    override fun hashCode(): Int = trackingId.hashCode()
}
