/*
 * Runs a whole attendee session against the meeting clients. A second running meeting acts as host
 * while the app joins as attendee 7, and the meeting host fragment is added to a plain activity.
 * Turning encryption on from the host's encryption manager must move the app's inner navigation
 * host to the key screen. The test then types keys into the screen and taps submit: a wrong key
 * must show the error line, the host's key must bring the stage back. leaveApp sits in finally, so
 * the app's session ends even when a wait fails.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.network.E2eeManager
import collab.MeetingClients
import collab.RunningMeeting
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.tap
import collab.waitOnMain
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.MeetingHostFragment
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ActionButton
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart

/**
 * The attendee's end-to-end encryption screen: when the host turns encryption on, the node's
 * salt reaches the app, whose meeting screen asks for the meeting's key; a wrong key is refused
 * on the screen, the host's key (its hash matched by the node) brings the attendee back to the stage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class EndToEndAttendeeScreenTest {

    @Test
    fun theHostsEncryptionAsksTheAttendeeForTheKey() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, app, "123456789", 1, "host")
            clients.joinApp("123456789", "7", "Ann")
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            // The theme must be set before setup creates the activity, since the AppCompat widgets
            // inflated later need an AppCompat theme.
            controller.get().setTheme(R.style.AppTheme)
            controller.setup()
            val screen = MeetingHostFragment()
            // commitNow adds the fragment synchronously, so its child navigation host can be
            // looked up once the main looper has idled.
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
            idleMain()
            try {
                // The stage's navigation host is a child of the meeting host fragment, and all
                // screen changes below are read from its controller.
                val stageHost = screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment
                // runBlocking only waits for the host's own call to finish. The change reaches the
                // app through the node, so the key screen is awaited, not asserted at once.
                runBlocking { host.manager<E2eeManager>().enableE2ee("open sesame", "s4lt") }
                waitOnMain { stageHost.navController.currentDestination?.id == R.id.endToEndAttendeeFragment }
                // The primary navigation fragment is the screen the controller currently shows, so
                // the cast fails if the destination changed in between.
                val keyScreen = stageHost.childFragmentManager.primaryNavigationFragment as EndToEndAttendeeFragment

                // Sets the input's text and idles so that the text is settled before the submit
                // button's root view is tapped.
                fun submit(key: String) {
                    keyScreen.requireView().findViewById<EditText>(R.id.keyInputEditText)!!.setText(key)
                    idleMain()
                    keyScreen.requireView().findViewById<ActionButton>(R.id.submitBtn)!!.binding.root.tap()
                }
                submit("a guess")
                // A refused key leaves the key screen in place and makes the error line visible.
                waitOnMain { keyScreen.requireView().findViewById<View>(R.id.inputKeyError)!!.visibility == View.VISIBLE }
                submit("open sesame")
                // The matching key takes the navigation back to the meeting stage. The assertion
                // after the wait repeats the check on the final destination.
                waitOnMain { stageHost.navController.currentDestination?.id == R.id.meetingFragment }
                assertEquals(R.id.meetingFragment, stageHost.navController.currentDestination?.id)
            } finally {
                leaveApp()
            }
        }
    }
}
