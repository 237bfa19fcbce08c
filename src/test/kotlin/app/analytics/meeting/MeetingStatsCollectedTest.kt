/*
 * Starts a running meeting as host, waits for its audio bridge, then takes the first snapshot from
 * the analytics manager's mediaStats flow and checks that it reports a 10 000 ms interval.
 */
package app.analytics.meeting

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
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

            // The 45 s timeout spans several 10 s rounds, leaving the first snapshot room to
            // arrive; runBlocking holds the test until it does or the timeout throws.
            val stats = runBlocking { withTimeout(45_000) { meeting.manager<MeetingAnalyticsManager>().mediaStats.first() } }
            assertEquals(10_000L, stats.interval)
        }
    }
}
