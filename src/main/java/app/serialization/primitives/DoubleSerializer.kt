/*
 * Writes doubles rounded to three decimal places and reads them back unchanged.
 */
package app.serialization.primitives

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Locale

object DoubleSerializer: KSerializer<Double> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "DoubleSerializerStats",
        PrimitiveKind.DOUBLE
    )

    override fun serialize(encoder: Encoder, value: Double) {
        val formatted = "%.3f".format(Locale.US, value)
        encoder.encodeDouble(formatted.toDouble())
    }

    override fun deserialize(decoder: Decoder): Double {
        return decoder.decodeDouble()
    }
}
