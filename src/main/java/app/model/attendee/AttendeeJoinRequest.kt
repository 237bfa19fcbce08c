/*
 * Describes a pending request to join, always carrying an email, with an optional id, display
 * text, avatar and trust flag.
 */
package app.model.attendee

import app.text2.ResourceText2

data class AttendeeJoinRequest(
    val id: String?,
    val email: String,
    val name: ResourceText2?,
    val avatar: String?,
    val isTrusted: Boolean?
) {

    /**
     * Hashes all five properties in declaration order, counting null as 0, which matches the
     * generated equals that also compares all five.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + email.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (isTrusted?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringBuilder("AttendeeJoinRequest(")
            .append("id=").append(id)
            .append(", email=").append(email)
            .append(", name=").append(name)
            .append(", avatar=").append(avatar)
            .append(", isTrusted=").append(isTrusted)
            .append(')')
            .toString()
    }
}
