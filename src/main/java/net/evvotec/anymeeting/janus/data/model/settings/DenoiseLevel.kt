/*
 * Lists five levels that a custom serializer writes and reads as lowercase strings, and any string
 * it does not recognize reads back as EXPERIMENTAL.
 */
package net.evvotec.anymeeting.janus.data.model.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = DenoiseLevel.DenoiseLevelSerializer::class)
enum class DenoiseLevel {
    EXPERIMENTAL,
    HIGH,
    MEDIUM,
    LOW,
    OFF;

    /**
     * Serializes levels as lowercase strings; unknown values decode as [EXPERIMENTAL].
     * Default serialization uses `enum.name` property.
     */
    internal object DenoiseLevelSerializer : KSerializer<DenoiseLevel> {

        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("DenoiseLevel")

        /**
         * Different from [DenoiseLevel.name]
         */
        private val nameMap = hashMapOf(
            OFF to "off",
            LOW to "low",
            MEDIUM to "medium",
            HIGH to "high"
        )

        override fun deserialize(decoder: Decoder): DenoiseLevel {
            // Lowercasing makes matching case-insensitive, so "HIGH" and "High" both decode as
            // HIGH.
            val value = decoder.decodeString().lowercase()
            // EXPERIMENTAL has no map entry, so any string outside the four mapped names,
            // including "experimental" itself, reaches the fallback and decodes to EXPERIMENTAL.
            return nameMap.firstNotNullOfOrNull { entry ->
                if (entry.value == value) entry.key else null
            } ?: EXPERIMENTAL
        }

        override fun serialize(encoder: Encoder, value: DenoiseLevel) {
            // EXPERIMENTAL has no map entry, so it is written as "experimental" from its name.
            val serializedValue = nameMap[value] ?: value.name.lowercase()
            encoder.encodeString(serializedValue)
        }
    }
}
