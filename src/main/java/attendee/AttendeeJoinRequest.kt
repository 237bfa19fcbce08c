/*
 * Describes a request from an attendee to join and serializes it with an explicit
 * kotlinx.serialization serializer. serialize opens a structure and lets the companion's write
 * emit email always and the four nullable properties only when set or when the format asks for
 * defaults. deserialize reads elements by index until the decoder reports the end, collects them
 * in locals and a bit mask, and rebuilds the object. The descriptor's element order ties write,
 * deserialize and childSerializers together, and equality looks only at id and email.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package attendee

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = AttendeeJoinRequest.Serializer::class)
data class AttendeeJoinRequest(
    val id: String? = null,
    val email: String,
    val name: String? = null,
    val avatar: String? = null,
    val isTrusted: Boolean? = null
) {
    /**
     * Only id and email take part in equality, so two requests differing just in name, avatar or
     * isTrusted are equal, and a Set keeps only one of them.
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
        // Kotlin's hashCode on a null String gives 0, so a request with id null hashes to
        // email.hashCode(); the hash uses the same two fields as equals, which keeps the two
        // consistent.
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun write(self: AttendeeJoinRequest, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // optional elements are written when set or when defaults have to be encoded
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.id != null) {
                output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), self.id)
            }

            // email is the one required element and is written unconditionally; with a format that
            // skips defaults, a request holding only an email produces just the emailAddress
            // element.
            output.encodeStringElement(serialDesc, 1, self.email)

            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.name != null) {
                output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.name)
            }

            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.avatar != null) {
                output.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), self.avatar)
            }

            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.isTrusted != null) {
                output.encodeNullableSerializableElement(serialDesc, 4, Boolean.serializer(), self.isTrusted)
            }
        }
    }


    object Serializer : GeneratedSerializer<AttendeeJoinRequest> {
        /**
         * Element indices 0 to 4 here must match those in write, deserialize and childSerializers;
         * email, name and avatar are serialized as emailAddress, attendeeName and imageURL.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("net.evvotec.anymeeting.janus.data.model.attendee.AttendeeJoinRequest") {
            element("id", String.serializer().nullable.descriptor, isOptional = true)
            element("emailAddress", String.serializer().descriptor, isOptional = false)
            element("attendeeName", String.serializer().nullable.descriptor, isOptional = true)
            element("imageURL", String.serializer().nullable.descriptor, isOptional = true)
            element("isTrusted", Boolean.serializer().nullable.descriptor, isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: AttendeeJoinRequest) {
            val desc = descriptor
            val output = encoder.beginStructure(desc)
            AttendeeJoinRequest.write(value, output, desc)
            output.endStructure(desc)
        }

        override fun deserialize(decoder: Decoder): AttendeeJoinRequest {
            val desc = descriptor
            val input = decoder.beginStructure(desc)
            // the result is not used, elements are always read by index
            input.decodeSequentially()

            // Optional elements absent from the input stay null here, which matches the
            // constructor defaults.
            var id: String? = null
            var email: String? = null
            var name: String? = null
            var avatar: String? = null
            var trusted: Boolean? = null
            var flag = true
            // index is a bit mask with bit n set once element n has been read; for example,
            // reading id and emailAddress leaves 0b11 = 3.
            var index = 0

            while (flag) {
                // decodeElementIndex returns DECODE_DONE (-1) when the structure has no more
                // elements, which ends the loop; any index outside 0 to 4 throws.
                when (val i = input.decodeElementIndex(desc)) {
                    -1 -> flag = false
                    0 -> {
                        id = input.decodeNullableSerializableElement(desc, 0, String.serializer(), id)
                        index = index or 1
                    }

                    1 -> {
                        email = input.decodeStringElement(desc, 1)
                        index = index or (1 shl 1)
                    }

                    2 -> {
                        name = input.decodeNullableSerializableElement(desc, 2, String.serializer(), name)
                        index = index or (1 shl 2)
                    }

                    3 -> {
                        avatar = input.decodeNullableSerializableElement(desc, 3, String.serializer(), avatar)
                        index = index or (1 shl 3)
                    }

                    4 -> {
                        trusted = input.decodeNullableSerializableElement(desc, 4, Boolean.serializer(), trusted)
                        index = index or (1 shl 4)
                    }

                    else -> throw SerializationException("An unknown field for index $i")
                }
            }

            input.endStructure(desc)

            // the e-mail address is required
            if ((index and 2) != 2) {
                // With id and emailAddress present, 3 and 2 is 2 and the check passes; with only
                // id, 1 and 2 is 0 and throwMissingFieldException reports the missing element.
                throwMissingFieldException(index, 2, descriptor)
                throw NullPointerException()
            }

            // decodeStringElement never yields null, so once bit 1 is set email holds a value and
            // !! only narrows the type.
            return AttendeeJoinRequest(id, email!!, name, avatar, trusted)
        }

        /**
         * Serializers are listed in descriptor order, nullable for every element except the
         * required emailAddress.
         */
        override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(String.serializer().nullable, String.serializer(), String.serializer().nullable, String.serializer().nullable, Boolean.serializer().nullable)
    }

}
