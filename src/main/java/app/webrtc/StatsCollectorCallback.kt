/*
 * Turns one delivered stats report into a JSON string through the peer, sends it into the producer
 * channel, then closes that channel.
 */
package app.webrtc

import am.webrtc.RTCStatsCollectorCallback
import am.webrtc.RTCStatsReport
import kotlinx.coroutines.channels.ProducerScope

class StatsCollectorCallback(
    private val continuation: ProducerScope<String?>,
    private val peer: RtcPeer
) : RTCStatsCollectorCallback {

    override fun onStatsDelivered(report: RTCStatsReport) {
        // If the conversion fails, null is sent, so the receiver still gets exactly one value.
        val jsonAsString = kotlin.runCatching {
            val json = peer.statsToJson(report)
            json.toString()
        }.getOrNull()
        continuation.trySend(jsonAsString)
        continuation.close()
    }
}
