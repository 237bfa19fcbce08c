/*
 * Quality levels, exchanged as lowercase strings by a hand-written serializer that maps known
 * names in both directions and reads any unknown name as EXPERIMENTAL.
 */
package app.call.media

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Quality.QualitySerializer::class)
enum class Quality {
    EXPERIMENTAL,
    HIGH,
    MEDIUM,
    LOW,
    OFF;

    object QualitySerializer : KSerializer<Quality> {
        /**
         * EXPERIMENTAL has no entry here, so serializing it writes "experimental" through the
         * fallback, and reading that back also returns EXPERIMENTAL.
         */
        private val names = mapOf(
            OFF to "off",
            LOW to "low",
            MEDIUM to "medium",
            HIGH to "high"
        )

        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Quality")

        override fun serialize(encoder: Encoder, value: Quality) {
            encoder.encodeString(names[value] ?: value.name.lowercase())
        }

        // unknown values fall back to EXPERIMENTAL
        override fun deserialize(decoder: Decoder): Quality {
            // Lowercasing makes matching ignore case, so "HIGH" decodes to HIGH.
            val value = decoder.decodeString().lowercase()
            return names.entries.find { it.value == value }?.key ?: EXPERIMENTAL
        }
    }
}
