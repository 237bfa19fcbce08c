package meeting.service

import android.content.ComponentName
import android.content.Intent
import app.meeting.di.MeetingDependencyHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import collab.MeetingClients
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.meeting.MeetingServer
import collab.idleMain
import collab.leaveApp
import collab.trustedByThePlatform
import collab.waitOnMain

/**
 * The meeting screen's service (part 10): bound through ConferenceServiceConnectionObserver, it runs
 * the joined meeting against the meeting server stand-in in the foreground with the meeting's
 * notification, and that notification's leave action leaves it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class ConferenceServiceTest {

    @Test
    fun joinedMeetingRunsInTheForegroundUntilTheNotificationLeavesIt() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.server.trustedByThePlatform()
            // What the meeting screen does on attach: the meeting component, then the service, bound
            // through the connection observer.
            leaveApp()
            MeetingDependencyHolder.init(app)
            val service = Robolectric.buildService(ConferenceConnectionService::class.java).create().get()
            val binder = service.onBind(Intent(app, ConferenceConnectionService::class.java))
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ConferenceConnectionService::class.java), binder)
            val observer = ConferenceServiceConnectionObserver()
            observer.observeForever(app)
            idleMain()
            val connection = observer.service.value!!
            // The app goes to the background: the service alone holds the meeting.
            service.onUnbind(Intent(app, ConferenceConnectionService::class.java))

            val info = MeetingJoinInfo(MeetingStatus.INITIAL, clients.server.nodeUrl, "http://localhost/123456789", "123456789",
                "Ann", "Weekly", null, null, null, null, true, false, true, false)
            val attendee = AttendantConnectionInfo("123456789", "7", null, false, "Ann", "ann@example.org", null, "attendee", "token", true, false, null)
            connection.joinMeeting(MeetingJoinResult(false, info, attendee))
            waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }

            val notification = shadowOf(service).lastForegroundNotification!!
            assertEquals("primary", notification.channelId)
            val leave = notification.actions.first { it.title == app.getString(R.string.leave_meeting) }
            service.onStartCommand(shadowOf(leave.actionIntent).savedIntent, 0, 1)

            waitOnMain { connection.conferenceState.value == ConferenceState.CLOSED }
            assertTrue(shadowOf(service).isForegroundStopped)
        }
    }
}
