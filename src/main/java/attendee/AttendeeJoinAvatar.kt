/*
 * Holds an attendee's id, email, name and avatar, each nullable, and pairs it with a hand-written
 * serializer object. Serializer.b gets an output from the encoder for the descriptor, lets the
 * companion's write hand over the four properties at indices 0 to 3, then calls c on that output.
 * Serializer.e reads element indices until -1, keeps each value in a local and records in a bit
 * mask which indices arrived. Both directions share one descriptor, so its element order must stay
 * in step with write, e and c.
 */
package attendee

import r6.c1_2
import r6.h0_2
import r6.o1_2

@o6.h_2
internal data class AttendeeJoinAvatar(val id: Int?, val email: String?, val attendeeName: String?, val avatar: String?) {

    override fun toString() =
        "AttendeeJoinAvatar(id=$id, email=$email, attendeeName=$attendeeName, avatar=${avatar})"


    companion object {
        fun serializer(): o6.b_2<AttendeeJoinAvatar> = Serializer

        @JvmStatic
        fun write(self: AttendeeJoinAvatar, output: q6.c_2, serialDesc: p6.f_2) {
            output.t(serialDesc, 0, h0_2.a, self.id)
            output.t(serialDesc, 1, o1_2.a, self.email)
            output.t(serialDesc, 2, o1_2.a, self.attendeeName)
            output.t(serialDesc, 3, o1_2.a, self.avatar)
        }
    }

    object Serializer : r6.y_2<AttendeeJoinAvatar> {
        /**
         * The names given here, in order, belong to indices 0 to 3 used by write and e; email and
         * avatar are listed as emailAddress and imageURL, not by their property names.
         */
        val descriptor: c1_2 = c1_2("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeJoinAvatar", this, 4).apply {
            l("id",false)
            l("emailAddress",false)
            l("attendeeName",false)
            l("imageURL",false)

        }

        override fun a(): p6.f_2 = descriptor

        override fun b(encoder: q6.e_2, value: AttendeeJoinAvatar) {
            val desc = descriptor
            val output = encoder.d(desc)
            AttendeeJoinAvatar.write(value, output, desc)
            output.c(desc)
        }

        override fun e(decoder: q6.d_2): AttendeeJoinAvatar {
            val desc = descriptor
            val input = decoder.d(desc)
            // the result is not used, elements are always read by index
            input.o()

            var id: Int? = null
            var email: String? = null
            var name: String? = null
            var avatar: String? = null
            var flag = true
            // index is a bit mask of the elements seen: bit n is set when element n is read, so
            // reading all four gives 0b1111 = 15.
            var index = 0

            while (flag) {
                when (val i = input.f(desc)) {
                    -1 -> flag = false
                    0 -> {
                        id = input.m(desc, 0, h0_2.a, id)
                        index = index or 1
                    }

                    1 -> {
                        email = input.m(desc, 1, o1_2.a, email)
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

                    else -> throw o6.m_2(i)
                }
            }

            input.c(desc)

            // all four elements are required
            if ((index and 15) != 15) {
                // For example, an input with only id and email sets bits 0 and 1, so index is 3,
                // and 3 and 15 is 3, not 15, so decoding throws here even though the missing
                // values would simply be null.
                l4.a_2.n(index, 15, descriptor)
                throw NullPointerException()
            }

            return AttendeeJoinAvatar(id, email, name, avatar)
        }

        override fun c(): Array<o6.b_2<*>> =
            arrayOf(kotlin.coroutines.jvm.internal.b_2.d(h0_2.a),
                kotlin.coroutines.jvm.internal.b_2.d(o1_2.a),
                kotlin.coroutines.jvm.internal.b_2.d(o1_2.a),
                kotlin.coroutines.jvm.internal.b_2.d(o1_2.a))

        override fun d() {}

    }
}
