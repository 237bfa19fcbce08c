package app.analytics.meeting

import analytics.MeetingStatisticTest
import android.app.Application
import app.janus.connection.ConnectionState
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import collab.until
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evvotec.logger.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The running meeting's media stats: every 10 s while connected the analytics manager gathers the
 * reports of the meeting managers' peer connections (the SIP audio call among them; managers
 * without a connection list none) into one snapshot, which BelmeVan then sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingStatsCollectedTest {

    @Test
    fun statsOfTheRunningMeetingAreGathered() {
        MeetingClients().use { clients ->
            val meeting = RunningMeeting(clients, RuntimeEnvironment.getApplication(), "stats-1", 1, "host")
            meeting.awaitAudioBridge()

            val stats = runBlocking { withTimeout(45_000) { meeting.manager<MeetingAnalyticsManager>().mediaStats.first() } }
            assertEquals(10_000L, stats.interval)
        }
    }

    @Test
    fun aReconnectAfterTheNodeDropsNamesTheServers() {
        val events = MeetingStatisticTest.Recorder().also { Analytics.initWith(RuntimeEnvironment.getApplication(), it) }.events
        MeetingClients().use { clients ->
            val meeting = RunningMeeting(clients, RuntimeEnvironment.getApplication(), "stats-2", 1, "host")
            meeting.awaitAudioBridge()

            // The node link drops and comes back; a second drop closes that reconnect in its event.
            clients.server.dropNode("stats-2", 1)
            meeting.connection.controlState.await { it == ConnectionState.ERROR }
            meeting.connection.controlState.await { it == ConnectionState.STARTED }
            clients.server.dropNode("stats-2", 1)

            assertTrue(until { events.any { it.first == "Mobile App - Reconnected to Meeting" } })
            val reconnect = events.first { it.first == "Mobile App - Reconnected to Meeting" }.second
            assertEquals(clients.server.nodeUrl, reconnect["node_server"])
            assertEquals(clients.server.janusUrl, reconnect["janus_server"])
        }
    }
}
