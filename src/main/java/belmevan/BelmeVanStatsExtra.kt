/*
 * Holds a session's statistics context as one serializable record: attendee, peer-connection
 * config with ICE servers, id, start, url and a constraints string.
 */
package belmevan

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class BelmeVanStatsExtra(
    val attendee: StatsAttendee,
    val config: StatsConfig,
    val id: String,
    val start: Long,
    val url: String,
    @Required
    val constraints: String = defaultConfig
) {
    @Serializable
    data class StatsAttendee(
        val name: String,
        val email: String,
        val host: Boolean
    )

    @Serializable
    data class StatsConfig(
        val iceServers: List<StatIceServers>,
        val iceTransportPolicy: String,
        val sdpSemantics: String
    )

    /**
     * Only url is mandatory; the other fields default to null, so entries without them still
     * decode.
     */
    @Serializable
    data class StatIceServers(
        val url: String,
        val urls: String? = null,
        val credential: String? = null,
        val username: String? = null
    )

    companion object {
        private const val defaultConfig = "{optional:[{DtlsSrtpKeyAgreement:true},{googDscp:true}]}"
    }
}
