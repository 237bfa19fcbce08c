/*
 * Wraps a set of AttendeeJoinRequest values as the single required element joinRequests and
 * serializes it with an explicit kotlinx.serialization serializer. serialize hands the set to the
 * companion's write, which encodes it with a SetSerializer over AttendeeJoinRequest's serializer.
 * deserialize reads elements until the decoder reports the end, decodes the set the same way, and
 * throws when the set never appeared. The wrapper's equality and hash come from the set, so they
 * follow AttendeeJoinRequest's id-and-email equality.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package attendee

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = AttendeeJoinRequestsArray.Serializer::class)
internal class AttendeeJoinRequestsArray(val joinRequests: Set<AttendeeJoinRequest>) {

    override fun toString() =
        "AttendeeJoinRequestsArray(joinRequests=$joinRequests)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeJoinRequestsArray) return false

        // Set equality ignores order, and elements compare by id and email only, so two wrappers
        // whose requests differ only in name, avatar or isTrusted are equal.
        return joinRequests == other.joinRequests
    }

    override fun hashCode() =
        joinRequests.hashCode()


    companion object {
        @JvmStatic
        fun write(self: AttendeeJoinRequestsArray, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, SetSerializer(AttendeeJoinRequest.serializer()), self.joinRequests)
        }
    }


    object Serializer : GeneratedSerializer<AttendeeJoinRequestsArray> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeJoinRequestsArray") {
            element("joinRequests", SetSerializer(AttendeeJoinRequest.serializer()).descriptor, isOptional = false)
        }

        override fun serialize(encoder: Encoder, value: AttendeeJoinRequestsArray) {
            val desc = descriptor
            val output = encoder.beginStructure(desc)
            AttendeeJoinRequestsArray.write(value, output, desc)
            output.endStructure(desc)
        }

        override fun deserialize(decoder: Decoder): AttendeeJoinRequestsArray {
            val desc = descriptor
            val input = decoder.beginStructure(desc)
            // the result is not used, elements are always read by index
            input.decodeSequentially()

            var requests: Set<AttendeeJoinRequest>? = null
            var flag = true
            // Only bit 0 is used; it is set once joinRequests has been read.
            var index = 0

            while (flag) {
                when (val i = input.decodeElementIndex(desc)) {
                    -1 -> flag = false
                    0 -> {
                        // Decoding into a Set collapses entries that compare equal, so two
                        // requests with the same id and emailAddress but different attendeeName
                        // become one entry.
                        requests = input.decodeSerializableElement(desc, 0, SetSerializer(AttendeeJoinRequest.serializer()), requests)
                        index = index or 1
                    }

                    else -> throw SerializationException("An unknown field for index $i")
                }
            }

            input.endStructure(desc)

            // the join requests are required
            if ((index and 1) != 1) {
                // An input without joinRequests leaves index at 0, so 0 and 1 is 0 and
                // throwMissingFieldException reports the element; an empty set in the input still
                // passes.
                throwMissingFieldException(index, 1, descriptor)
                throw NullPointerException()
            }

            // The mask check guarantees that requests was assigned a non-null set here.
            return AttendeeJoinRequestsArray(requests!!)
        }

        override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(SetSerializer(AttendeeJoinRequest.serializer()))

    }


}
