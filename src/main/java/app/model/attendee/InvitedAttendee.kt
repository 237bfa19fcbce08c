/*
 * Tracks one invitee and their reply, with the name, image and reply status open to change after
 * creation.
 */
package app.model.attendee

data class InvitedAttendee(
    val trackingId: Long,
    var name: String,
    var imageURL: String?,
    var responseStatus: Status
) {

    enum class Status {
        Invited,
        Accepted,
        Declined,
        Tentative
    }


    /**
     * Covers every property, including the three vars, so reassigning name, imageURL or
     * responseStatus changes the hash; an instance held in a hashed set or used as a map key
     * should not be changed in place.
     */
    override fun hashCode(): Int {
        var result: Int = trackingId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (imageURL?.hashCode() ?: 0)
        result = 31 * result + responseStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilder("InvitedAttendee(")
            .append("trackingId=").append(trackingId)
            .append(", name=").append(name)
            .append(", imageURL=").append(imageURL)
            .append(", responseStatus=").append(responseStatus)
            .append(')')
            .toString()
    }
}
