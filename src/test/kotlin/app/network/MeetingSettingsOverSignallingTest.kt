package app.network

import android.app.Application
import app.annotation.messages.MeetingAdminMessage
import collab.MeetingClients
import collab.RunningMeeting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Meeting settings in the running meeting: the host's new title, lock and recording reach the
 * other attendee's settings manager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingSettingsOverSignallingTest {

    private fun <T> Flow<T>.await(predicate: (T) -> Boolean) = runBlocking { withTimeout(15_000) { first(predicate) } }

    @Test
    fun titleLockAndRecordingReachTheAttendee() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "settings-1", 1, "host")
            val guest = RunningMeeting(clients, context, "settings-1", 2).manager<SettingsManager2>()
            val settings = host.manager<SettingsManager2>()

            runBlocking { settings.sendMeetingTitle("Weekly review") }
            guest.meetingTitle.await { it == "Weekly review" }

            host.connection.dispatchMessage(MeetingAdminMessage(true))
            guest.meetingLocked.await { it == true }
            settings.meetingLocked.await { it == true }

            runBlocking { settings.setRecording(true) }
            guest.layoutState.await { it.isRecording }
        }
    }
}
