/*
 * Runs a host's start-a-meeting path end to end: a RestServer is seeded with one user, signedInApp
 * signs that user in and binds the conference service, and MainActivity is driven by taps. The
 * service's request to open MainActivity is fed back through newIntent, which brings up the
 * meeting screen. The notification's end action then closes the conference. The server is stopped
 * in finally, inside the MeetingClients use block, so both are released even when an assertion
 * fails.
 */
package meeting.service

import collab.signedInApp
import collab.tap
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.meeting2.ConferenceState
import collab.MeetingClients
import collab.idleMain
import collab.trustedByThePlatform
import collab.startMain
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * A signed-in host's new meeting from home (part 10): the start button asks the conference service,
 * which starts the host's meeting on the REST stand-in and joins it as the host on the meeting server
 * stand-in; the meeting screen opens, and the host's "End meeting" in the meeting notification ends
 * the meeting for everyone and goes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class HostStartTest {

    @Test
    fun hostStartsFromHomeAndEndsTheMeetingFromTheNotification() {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val app = RuntimeEnvironment.getApplication()
                rest.addUser("ann@example.com", null, "Ann Example")
                // The second part of signedInApp's result is the bound service with its connection
                // observer. The first part is not used here.
                val (service, connection) = signedInApp(rest, clients, "ann@example.com").second
                val controller = startMain()
                val main = controller.get()

                waitOnMain { main.findViewById<View>(R.id.startBtnLayout) != null }
                main.findViewById<View>(R.id.startBtnLayout)!!.tap()
                // The tap connects asynchronously, so CONNECTED is awaited before the host flag is
                // read.
                waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
                assertTrue(connection.isHost())
                // peek leaves the started intent queued, so nextStartedActivity on the next line
                // takes the same one.
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
                // newIntent delivers the intent to the running activity instead of building a
                // second MainActivity.
                controller.newIntent(shadowOf(app).nextStartedActivity)
                idleMain()
                val mainHost = main.supportFragmentManager.findFragmentById(R.id.mainActivityNavHostFragment) as NavHostFragment
                assertEquals(R.id.meetingFragment, mainHost.navController.currentDestination?.id)

                val end = shadowOf(service).lastForegroundNotification!!.actions.first { it.title == app.getString(R.string.end_meeting) }
                service.onStartCommand(shadowOf(end.actionIntent).savedIntent, 0, 1)
                waitOnMain { connection.conferenceState.value == ConferenceState.CLOSED }
                // single throws unless the server holds exactly one meeting, so an extra meeting
                // started by the tap also fails the test.
                assertTrue(clients.server.meetings.values.single().ended)
                // Once the conference is closed, navigation must have returned to the main
                // content.
                assertEquals(R.id.mainContentFragment, mainHost.navController.currentDestination?.id)
            } finally {
                rest.stop()
            }
        }
    }
}
