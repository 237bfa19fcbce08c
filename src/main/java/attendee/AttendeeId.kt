package attendee

import r6.c1_2
import r6.p0_2

/**
 * Wire form is one element at index 0, keyed "attendeeId"; equality and hash depend only on that
 * value.
 */
@o6.h_2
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

    companion object {
        fun serializer(): o6.b_2<AttendeeId> = Serializer

        @JvmStatic
        fun write(self: AttendeeId, output: q6.c_2, serialDesc: p6.f_2) {
            // Index 0 must match the position given to "attendeeId" in the descriptor below.
            output.p(serialDesc, 0, self.attendeeId)
        }
    }


    object Serializer : r6.y_2<AttendeeId> {
        /**
         * The descriptor's name string and its element count of 1 must stay in step with write()
         * and e(). Renaming or reordering elements changes the wire contract.
         */
        val descriptor: c1_2 = c1_2("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeId", this, 1).apply {
            l("attendeeId",false)
        }

        override fun a(): p6.f_2 = descriptor

        override fun b(encoder: q6.e_2, value: AttendeeId) {
            val desc = descriptor
            val output = encoder.d(desc)
            AttendeeId.write(value, output, desc)
            output.c(desc)
        }

        override fun e(decoder: q6.d_2): AttendeeId {
            val desc = descriptor
            val input = decoder.d(desc)
            // the result is not used, elements are always read by index
            input.o()

            // The default of 0 is never returned: the presence check below rejects input that
            // lacks the element.
            var attendeeId = 0L
            var flag = true
            var index = 0

            while (flag) {
                when (val i = input.f(desc)) {
                    -1 -> flag = false
                    0 -> {
                        attendeeId = input.r(desc, 0)
                        // Bit 0 records that index 0 was seen. That bit, not the value, shows
                        // presence, since 0 is also a valid id.
                        index = index or 1
                    }

                    else -> throw o6.m_2(i)
                }
            }

            input.c(desc)

            // the attendee id is required
            if ((index and 1) != 1) {
                l4.a_2.n(index, 1, descriptor)
                throw NullPointerException()
            }

            return AttendeeId(attendeeId)
        }

        override fun c(): Array<o6.b_2<*>> =
            arrayOf(p0_2.a)

        override fun d() {}

    }


}
