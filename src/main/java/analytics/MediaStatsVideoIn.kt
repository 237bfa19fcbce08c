package analytics

import app.call.config.VideoSimulcastConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * Stats for a received video or screen stream.
 * Extends the shared base with decoder fields (codec, fir/pli/nack counts).
 *
 * [screen] = false → Video RX   [report] = current report
 * [screen] = true  → Screen RX  [previousReport] = previous report
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.analytics.MediaStatsVideoIn")
data class MediaStatsVideoIn(
    val codec: String,
    @SerialName("attendee") val attendeeId: Long,
    val bitrate: Int,
    val frameRate: Int,
    val frameWidth: Long,
    val frameHeight: Long,
    val simulcast: List<String>,
    val firCount: Long,
    val pliCount: Long,
    val nackCount: Long,
    var displayname: String = "",
    val media: String,
    val dir: String,
    val screen: Boolean,
    override val packets: Long,
    override val bytes: Long,
    override val packetsLost: Int,
    @Transient override val report: JsonObject = JsonObject(emptyMap()),
    @Transient override val previousReport: JsonObject? = null,
    @Transient override val peerId: String = "",
    @Transient val packetsLostPct: Int = 0,
    @Transient val feedId: Long = 0,
    @Transient val simulcastConfig: VideoSimulcastConfig = VideoSimulcastConfig(2, 2),
) : MediaStats2()
{
    /** Label for the stream kind: screen share or camera video. */
    val directionLabel: String
        get() = if (screen) "Screen RX" else "Video RX"
}
