/*
 * Holds the statistics for one outgoing audio stream as a serializable record, with fixed serial
 * names for the class and two of its fields.
 */
package analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * Only non-transient fields are encoded: attendeeSize is written as "count" and
 * packetsRetransmitted as "retransmittedPacketsSent". On decode, the transient fields, including
 * fractionPacketsLost, take their defaults.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.analytics.MediaStatsAudioOut")
data class MediaStatsAudioOut(
    val codec: String,
    @SerialName("count")
    var attendeeSize: Int,
    val bitrate: Int,
    val fractionLost: Int,
    val rttDelay: Int,
    val rttDelayAvg: Int,
    @SerialName("retransmittedPacketsSent")
    val packetsRetransmitted: Long,
    val media: String,
    val dir: String,
    override val packets: Long,
    override val bytes: Long,
    override val packetsLost: Int,
    // Not serialized; a decoded instance starts with an empty report
    @Transient
    override val report: JsonObject = JsonObject(emptyMap()),
    @Transient
    override val previousReport: JsonObject? = null,
    @Transient
    override val peerId: String = "",
    @Transient
    val fractionPacketsLost: Int = 0,
) : MediaStats2()
