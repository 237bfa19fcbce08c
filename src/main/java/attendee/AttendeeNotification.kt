/*
 * Holds one attendee notification, made up of a type code, an optional name and email, and a
 * phone-user flag, as a value type whose equality covers all four fields.
 */
package attendee

class AttendeeNotification(val type: Int, val name: String?, val email: String?, val isPhoneUser: Boolean) {
    /**
     * A null name or email hashes to 0; for example, type 1 with both null and a phone user gives
     * 31*31*31+1 = 29792.
     */
    override fun hashCode() =
        31 * (31 * (31 * type.hashCode() + name.hashCode()) + email.hashCode()) + (if (isPhoneUser) 1 else 0)

    override fun toString() =
        "AttendeeNotification(type=${type}, name=${name}, email=${email}, isPhoneUser=${isPhoneUser})"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeNotification) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (email != other.email) return false
        return isPhoneUser == other.isPhoneUser
    }

}
