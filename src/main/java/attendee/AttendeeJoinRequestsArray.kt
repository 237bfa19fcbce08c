package attendee

import r6.c1_2

@o6.h_2
internal class AttendeeJoinRequestsArray(val joinRequests: Set<AttendeeJoinRequest>) {

    override fun toString() =
        "AttendeeJoinRequestsArray(joinRequests=$joinRequests)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeJoinRequestsArray) return false

        // The comparison is order-independent Set equality, so the same requests in a different
        // order are equal.
        return joinRequests == other.joinRequests
    }

    override fun hashCode() =
        joinRequests.hashCode()


    companion object {
        fun serializer(): o6.b_2<AttendeeJoinRequestsArray> = Serializer

        @JvmStatic
        fun write(self: AttendeeJoinRequestsArray, output: q6.c_2, serialDesc: p6.f_2) {
            // The element serializer for the set is built from AttendeeJoinRequest.serializer().
            // Write and read use the same construction at index 0.
            output.z(serialDesc, 0, r6.e_2(AttendeeJoinRequest.serializer(), 1), self.joinRequests)
        }
    }


    object Serializer : r6.y_2<AttendeeJoinRequestsArray> {
        val descriptor: c1_2 = c1_2("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeJoinRequestsArray", this, 1).apply {
            l("joinRequests",false)
        }

        override fun a(): p6.f_2 = descriptor

        override fun b(encoder: q6.e_2, value: AttendeeJoinRequestsArray) {
            val desc = descriptor
            val output = encoder.d(desc)
            AttendeeJoinRequestsArray.write(value, output, desc)
            output.c(desc)
        }

        override fun e(decoder: q6.d_2): AttendeeJoinRequestsArray {
            val desc = descriptor
            val input = decoder.d(desc)
            // the result is not used, elements are always read by index
            input.o()

            // Null means "not seen". The set itself may be empty and is still valid when its key
            // is present.
            var requests: Set<AttendeeJoinRequest>? = null
            var flag = true
            var index = 0

            while (flag) {
                when (val i = input.f(desc)) {
                    -1 -> flag = false
                    0 -> {
                        // A repeated "joinRequests" key passes the earlier set back to the reader.
                        requests = input.q(desc, 0, r6.e_2(AttendeeJoinRequest.serializer(), 1), requests)
                        index = index or 1
                    }

                    else -> throw o6.m_2(i)
                }
            }

            input.c(desc)

            // the join requests are required
            if ((index and 1) != 1) {
                l4.a_2.n(index, 1, descriptor)
                throw NullPointerException()
            }

            // This !! is reached only after the bit 0 check, so requests has been assigned.
            return AttendeeJoinRequestsArray(requests!!)
        }

        /**
         * This must match the serializer used in write() and e(), or the reported child
         * serializers would differ from the real encoding.
         */
        override fun c(): Array<o6.b_2<*>> =
            arrayOf(r6.e_2(AttendeeJoinRequest.serializer(), 1))

        override fun d() {}

    }


}
