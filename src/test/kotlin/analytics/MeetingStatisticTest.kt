/*
 * Checks that ConnectionStats, fed a login, a meeting code, an attendee maximum and a connected
 * audio peer, reports its analytics events through the Analytics facade and builds a call-rating
 * summary from the same state. Recorder is installed as the IAnalytics backend first, so every
 * event logged afterwards lands in its list. The test calls startMeeting, updateMaxAttendees,
 * onPeerConnectionState and logMeetingStatistics in that order, then reads createSummary.
 */
package analytics

import connection.AttendantLoginInfo
import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.logger.Analytics
import net.evvotec.logger.IAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeetingStatisticTest {

    /**
     * Keeps each logged event name with its bundle, in call order, and ignores every other
     * IAnalytics call; the copy-on-write list lets other threads add while a test iterates it.
     */
    class Recorder : IAnalytics {
        val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
        override fun logEvent(event: String, bundle: Map<String, String>) { events += event to bundle }
        override fun setCrashReportCustomKey(key: String, value: Any) {}
        override fun crashLog(msg: String, throwable: Throwable?) {}
        override fun startTrace(trace: String, traceName: String) {}
        override fun stopTrace(trace: String, traceName: String, metrics: Map<String, String>?) {}
        override fun logScreenName(screenName: String) {}
        override fun traceHttpRequest(url: String, httpPostBody: Any?) {}
        override fun traceHttpResponse(url: String, success: Boolean) {}
    }

    @Test
    fun meetingStatisticEventAndCallRatingData() {
        val recorder = Recorder()
        // Must run before startMeeting, or the connect event would not reach the recorder.
        Analytics.initWith(RuntimeEnvironment.getApplication(), recorder)
        val login = AttendantLoginInfo(42L, null, "Ann", "ann@example.org", null, "host", "t", true, false)

        val stats = ConnectionStats()
        stats.startMeeting(null, login, "555-123")
        stats.updateMaxAttendees(3)
        stats.onPeerConnectionState(PeerInfo(PeerInfo.Type.AUDIO, RtcPeerState.CONNECTED, 1))
        stats.logMeetingStatistics()

        assertTrue(recorder.events.any { it.first == "Mobile App - Connected to Meeting" })
        // single() also fails if the statistic is logged twice; bundle values are strings, so the
        // maximum of 3 is read back as "3" and no reconnects as "0".
        val statistic = recorder.events.single { it.first == "Mobile App - Meeting Statistic" }.second
        assertEquals("3", statistic["max_attendees_count"])
        assertEquals("0", statistic["reconnects_count"])

        val rating = stats.createSummary()
        assertTrue(rating.wasConnected)
        assertEquals("555-123", rating.meetingCode)
        assertEquals(42L, rating.attendantId)
        assertEquals("Ann", rating.name)
    }
}
