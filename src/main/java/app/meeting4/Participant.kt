/*
 * Holds an attendee's email and name, with equality over both fields and a toString labeled
 * AttendeeInfo.
 */
package app.meeting4

internal class Participant(
        val email: String?,
        val name: String?
) {
        override fun toString(): String = "AttendeeInfo(" +
                        "email=$email, " +
                        "name=$name)"

        override fun equals(other: Any?): Boolean {
                if (this === other)
                        return true
                if (other !is Participant)
                        return false
                if (this.email != other.email)
                        return false
                if (this.name != other.name)
                        return false
                return true
        }
        /**
         * Result is email hash times 31 plus name hash, nulls counting as 0; both null gives 0.
         */
        override fun hashCode(): Int {
                var hash = this.email?.hashCode() ?: 0
                hash = hash * 31
                hash += this.name?.hashCode() ?: 0
                return hash
        }
}
