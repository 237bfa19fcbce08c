/*
 * Serializable outbound video statistics sample built on MediaStats2. The fixed serial name, not
 * the Kotlin package, is the name serialization records for this type, so moving the class keeps
 * the format. Every transient property needs its default so decoding can construct it.
 */
package analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

// report, previousReport, peerId and screen are runtime-only and never serialized
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.analytics.MediaStatsVideoOut")
data class MediaStatsVideoOut(val codec: String, val bitrate: Int, val bitrateDesired: Int, val frameRate: Int, val frameWidth: Long, val frameHeight: Long, val simulcastFlag: Boolean, val qpSum: Long, val firCount: Long, val pliCount: Long, val nackCount: Long, val fractionLost: Int, val qualityLimitationReason: String, val rttDelay: Int, val rttDelayAvg: Int, val media: String, val dir: String, override val packets: Long, override val bytes: Long, override val packetsLost: Int, @Transient override val report: JsonObject = JsonObject(emptyMap()), @Transient override val previousReport: JsonObject? = null, @Transient override val peerId: String = "", @Transient val screen: Boolean = false) : MediaStats2() {
    /**
     * The label depends only on the transient screen flag, which decodes to false, so deserialized
     * samples always read "Video TX".
     */
    val txLabel get() = if (screen) "Screen TX" else "Video TX"
}
