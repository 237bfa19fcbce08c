/*
 * Reads booleans leniently from JSON and writes them as plain booleans.
 */
package app.serialization.primitives

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "BoolSerializer",
        PrimitiveKind.BOOLEAN
    )

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeBoolean(value)
    }

    /**
     * Works only through a JsonDecoder; any other decoder yields null and reaches the throwing
     * branch, as do JSON arrays and objects. A primitive that booleanOrNull rejects becomes true
     * only if its text equals "true" ignoring case, so "1", "yes" or a JSON null all decode to
     * false.
     */
    override fun deserialize(decoder: Decoder): Boolean {
        return when (val jsonValue = (decoder as? JsonDecoder)?.decodeJsonElement()) {
            // Non-literal primitives (e.g. quoted "TRUE") fall back to a case-insensitive comparison
            is JsonPrimitive -> jsonValue.booleanOrNull ?: (jsonValue.content.lowercase() == "true")
            else -> throw SerializationException("failed to decode $jsonValue")
        }
    }
}
