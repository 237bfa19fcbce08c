/*
 * Carries one incoming audio stream's stats as a MediaStats2 subtype registered under a fixed
 * serial name.
 */
package analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import app.serialization.primitives.DoubleSerializer as DoubleValueSerializer
import kotlinx.serialization.json.JsonObject

/**
 * Jitter uses its own Double serializer; report, previousReport and peerId are transient, so a
 * decoded instance holds their defaults, which findItemByPeerId compares against.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.analytics.MediaStatsAudioIn")
data class MediaStatsAudioIn(
    val codec: String,
    val bitrate: Int,
    @Serializable(with = DoubleValueSerializer::class)
    val jitter: Double,
    val jitterBufferDelay: Int,
    val media: String,
    val dir: String,
    override val packets: Long,
    override val bytes: Long,
    override val packetsLost: Int,
    @Transient
    override val report: JsonObject = JsonObject(emptyMap()),
    @Transient
    override val previousReport: JsonObject? = null,
    @Transient
    override val peerId: String = ""
) : analytics.MediaStats2()
