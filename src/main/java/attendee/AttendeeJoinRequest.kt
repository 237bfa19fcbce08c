package attendee

import r6.c1_2
import r6.o1_2

@o6.h_2
data class AttendeeJoinRequest(
    val id: String? = null,
    val email: String,
    val name: String? = null,
    val avatar: String? = null,
    val isTrusted: Boolean? = null
) {
    /**
     * Equality uses only id and email. Name, avatar and isTrusted are ignored, so two requests for
     * the same person with different names count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttendeeJoinRequest

        if (id != other.id) return false
        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0 through Kotlin's nullable hashCode(). Example: id=null, email "a"
        // gives 31*0 + "a".hashCode().
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    companion object {
        fun serializer(): o6.b_2<AttendeeJoinRequest> = Serializer

        @JvmStatic
        fun write(self: AttendeeJoinRequest, output: q6.c_2, serialDesc: p6.f_2) {
            // optional elements are written when set or when defaults have to be encoded
            if (output.E(serialDesc) || self.id != null) {
                output.t(serialDesc, 0, o1_2.a, self.id)
            }

            // The email is the only non-null element, and it is always written without a wrapper.
            output.q(serialDesc, 1, self.email)

            if (output.E(serialDesc) || self.name != null) {
                output.t(serialDesc, 2, o1_2.a, self.name)
            }

            if (output.E(serialDesc) || self.avatar != null) {
                output.t(serialDesc, 3, o1_2.a, self.avatar)
            }

            if (output.E(serialDesc) || self.isTrusted != null) {
                output.t(serialDesc, 4, r6.h_2.a, self.isTrusted)
            }
        }
    }


    object Serializer : r6.y_2<AttendeeJoinRequest> {
        val descriptor: c1_2 = c1_2("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeJoinRequest", this, 5).apply {
            // Only "emailAddress" is marked false; the other four are true, so they may be missing
            // from input.
            l("id", true)
            l("emailAddress", false)
            l("attendeeName", true)
            l("imageURL", true)
            l("isTrusted", true)
        }

        override fun a(): p6.f_2 = descriptor

        override fun b(encoder: q6.e_2, value: AttendeeJoinRequest) {
            val desc = descriptor
            val output = encoder.d(desc)
            AttendeeJoinRequest.write(value, output, desc)
            output.c(desc)
        }

        override fun e(decoder: q6.d_2): AttendeeJoinRequest {
            val desc = descriptor
            val input = decoder.d(desc)
            // the result is not used, elements are always read by index
            input.o()

            var id: String? = null
            // The email starts as null only so its absence can be detected. Bit 1 guards the !!
            // below.
            var email: String? = null
            var name: String? = null
            var avatar: String? = null
            var trusted: Boolean? = null
            var flag = true
            var index = 0

            while (flag) {
                when (val i = input.f(desc)) {
                    -1 -> flag = false
                    0 -> {
                        id = input.m(desc, 0, o1_2.a, id)
                        index = index or 1
                    }

                    1 -> {
                        // The email is read as a plain string, not through a wrapper, so an
                        // explicit null here is not accepted as a value.
                        email = input.n(desc, 1)
                        index = index or (1 shl 1)
                    }

                    2 -> {
                        name = input.m(desc, 2, o1_2.a, name)
                        index = index or (1 shl 2)
                    }

                    3 -> {
                        avatar = input.m(desc, 3, o1_2.a, avatar)
                        index = index or (1 shl 3)
                    }

                    4 -> {
                        trusted = input.m(desc, 4, r6.h_2.a, trusted)
                        index = index or (1 shl 4)
                    }

                    else -> throw o6.m_2(i)
                }
            }

            input.c(desc)

            // the e-mail address is required
            if ((index and 2) != 2) {
                l4.a_2.n(index, 2, descriptor)
                throw NullPointerException()
            }

            // This !! cannot throw, because the bit 1 check above has passed.
            return AttendeeJoinRequest(id, email!!, name, avatar, trusted)
        }

        /**
         * Only index 1 is left unwrapped, matching the non-null email.
         */
        override fun c(): Array<o6.b_2<*>> =
            arrayOf(kotlin.coroutines.jvm.internal.b_2.d(o1_2.a), o1_2.a, kotlin.coroutines.jvm.internal.b_2.d(o1_2.a), kotlin.coroutines.jvm.internal.b_2.d(o1_2.a), kotlin.coroutines.jvm.internal.b_2.d(r6.h_2.a))

        override fun d() {}
    }

}
