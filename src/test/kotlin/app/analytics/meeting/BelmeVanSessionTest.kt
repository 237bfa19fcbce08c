/*
 * Drives BelmeVanManager against a MeetingClients server. The first test checks that the session
 * start and a custom event reach the server. The second checks that each MediaStats snapshot from
 * an analytics participant is sent once. Each test joins a socket and builds an RtcCallManager. It
 * hands the participant list to onParticipantsChanged, then starts the manager's work with
 * onParticipantEvent on an IO scope, which finally cancels. The server records what it receives as
 * "belmevan:"-prefixed strings that awaitReceived polls.
 */
package app.analytics.meeting

import am.webrtc.EglBase
import analytics.MediaStats
import android.app.Application
import app.analytics3.RtcStatsExtractor
import app.call.participants.ParticipantListener
import app.webrtc.RtcCallManager
import collab.MeetingClients
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import media.MediaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Session telemetry: once in a meeting, the BelmeVan manager opens the session on the BelmeVan
 * socket the initial payload names, and custom events follow on it; the meeting server stand-in
 * takes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BelmeVanSessionTest {

    @Test
    fun sessionInfoAndEventsGoOverTheBelmeVanSocket() {
        MeetingClients().use { clients ->
            val socket = clients.join("belmevan-session", 3)
            val peers = RtcCallManager(RuntimeEnvironment.getApplication(), EglBase.create().eglBaseContext, "test")
            val belmeVan = BelmeVanManager(socket, peers)
            // The list holds the manager itself next to the media and analytics managers, and it
            // is set before onParticipantEvent is called.
            belmeVan.onParticipantsChanged(listOf(MediaManager(socket, peers), MeetingAnalyticsManager(socket), belmeVan))
            // With SupervisorJob, one failing child does not cancel the others; the finally block
            // cancels the scope even when an assertion fails, so no coroutine outlives the test.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                belmeVan.onParticipantEvent(scope)

                // Blocks until the server has taken the session's opening message.
                assertNotNull(clients.server.awaitReceived("belmevan:initiate connection"))
                // sendCustomEvent suspends, hence runBlocking; the server sees the event text
                // after the "belmevan:" prefix.
                runBlocking { belmeVan.sendCustomEvent("video: grid") }
                assertNotNull(clients.server.awaitReceived("belmevan:video: grid"))
            } finally {
                scope.cancel()
            }
        }
    }

    @Test
    fun eachStatsSnapshotIsSentOnce() {
        // Two outbound-rtp entries, one audio with 250 packets and one video with 900, both
        // stamped 5 000 000 µs, that is 5 s.
        val report = Json.parseToJsonElement(
            """
            {"timestampUs": 5000000, "statsMap": {
              "A": {"type": "outbound-rtp", "id": "A", "timestampUs": 5000000, "members": {"kind": "audio", "packetsSent": 250}},
              "V": {"type": "outbound-rtp", "id": "V", "timestampUs": 5000000, "members": {"kind": "video", "packetsSent": 900}}
            }}
            """.trimIndent()
        ).jsonObject
        // In both snapshots the third argument is the second minus the first: 10 000 − 0 = 10 000
        // here, 25 000 − 10 000 = 15 000 below; `!!` fails the test if the extractor finds no
        // matching entry.
        val audio = MediaStats(0L, 10_000L, 10_000L, listOf(RtcStatsExtractor.createOutboundAudioStats(report, null, "peer-1")!!))
        val video = MediaStats(10_000L, 25_000L, 15_000L, listOf(RtcStatsExtractor.createOutboundVideoStats(report, null, "peer-2", 0, false)!!))
        // The analytics side hands over an audio snapshot, then 15 s later a video one.
        val analytics = object : IMeetingAnalyticsManager, ParticipantListener {
            // The delay runs on Dispatchers.IO in real time, so the video snapshot arrives about
            // 15 s after the audio one.
            override val mediaStats: Flow<MediaStats> = flow {
                emit(audio)
                delay(15_000)
                emit(video)
            }
            // This participant reports no designer values and ignores participant events and list
            // changes.
            override fun observeDesignerFlow(): Flow<Int> = emptyFlow()
            override fun onParticipantEvent(scope: CoroutineScope) = Unit
            override fun onParticipantsChanged(participants: List<ParticipantListener>) = Unit
        }
        MeetingClients().use { clients ->
            val socket = clients.join("belmevan-stats", 3)
            val peers = RtcCallManager(RuntimeEnvironment.getApplication(), EglBase.create().eglBaseContext, "test")
            val belmeVan = BelmeVanManager(socket, peers)
            belmeVan.onParticipantsChanged(listOf(MediaManager(socket, peers), analytics, belmeVan))
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                belmeVan.onParticipantEvent(scope)

                // The 40 s timeout leaves room for the 15 s gap between the two emissions.
                assertNotNull(clients.server.awaitReceived("belmevan:stats:video", 40_000))
                // Checked after the video snapshot arrived: a resend of the earlier audio snapshot
                // would raise this count to 2.
                assertEquals(1, clients.server.received.count { it == "belmevan:stats:audio" })
            } finally {
                scope.cancel()
            }
        }
    }
}
