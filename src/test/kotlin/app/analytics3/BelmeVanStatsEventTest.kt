/*
 * Feeds a hand-written stats report with one outbound-rtp audio entry, which links through codecId
 * to a codec entry, into RtcStatsExtractor. It then passes the resulting item to StatsReporter and
 * inspects the single event built from it. The item must carry the report's codec, packet and byte
 * counts, and the event must name the peer and keep the raw member names in its extra text.
 */
package app.analytics3

import analytics.MediaStats
import analytics.MediaStatsAudioOut
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Stats telemetry over the BelmeVan socket: a WebRTC stats report of the outgoing audio becomes a
 * MediaStatsAudioOut item and then a "stats:audio" event carrying the compacted report.
 */
class BelmeVanStatsEventTest {

    /**
     * The outbound entry's codecId names the codec entry, so the codec can only be found by
     * following that link; its mimeType audio/opus is expected to come back as opus.
     */
    private val report = Json.parseToJsonElement(
        """
        {"timestampUs": 5000000, "statsMap": {
          "RTCOutboundRTPAudioStream_1": {"type": "outbound-rtp", "id": "RTCOutboundRTPAudioStream_1",
            "timestampUs": 5000000,
            "members": {"kind": "audio", "codecId": "RTCCodec_1", "packetsSent": 250, "bytesSent": 20000}},
          "RTCCodec_1": {"type": "codec", "id": "RTCCodec_1", "timestampUs": 5000000,
            "members": {"mimeType": "audio/opus"}}
        }}
        """.trimIndent()
    ).jsonObject

    @Test
    fun outgoingAudioReportIsSentAsStatsEvent() {
        val audioOut: MediaStatsAudioOut = RtcStatsExtractor.createOutboundAudioStats(report, null, "peer-1")!!
        assertEquals("opus", audioOut.codec)
        assertEquals(250L, audioOut.packets)
        assertEquals(20000L, audioOut.bytes)

        // MediaStats holds just this one item, so single() below fails if the reporter builds no
        // event or several.
        val events = StatsReporter.buildStatsEvents(MediaStats(0L, 10000L, 10000L, listOf(audioOut)))
        val event = events.single()
        assertEquals("stats:audio", event.text)
        assertTrue(event.items.contains("peer-1"))
        // The extra text doubles as the assertion message, so a failure prints what would have
        // been sent.
        assertTrue(event.extra, event.extra.contains("packetsSent"))
    }
}
