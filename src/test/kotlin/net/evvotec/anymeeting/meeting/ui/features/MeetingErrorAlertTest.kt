package net.evvotec.anymeeting.meeting.ui.features

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import collab.MeetingClients
import collab.RunningMeeting
import collab.openMeetingScreen
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * A meeting error as an alert: the host removes the attendee from the meeting on the stand-in, or
 * ends the meeting; the meeting ends with the KICKED or HOST_FINISHED_MEETING error, the service
 * hands the main screen the join screen with the error, and the join screen shows it in the common
 * alert dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingErrorAlertTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun beingRemovedByTheHostEndsTheMeetingWithItsAlert() {
        val alert = alertAfter { it.server.kick("123456789", 7) }
        assertEquals(app.getString(R.string.error_kicked_by_host), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theHostEndingTheMeetingEndsItWithItsAlert() {
        val alert = alertAfter { RunningMeeting(it, app, "123456789", 1, "host").session.quitMeeting(true) }
        assertEquals(app.getString(R.string.error_meeting_finished_by_host_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** The alert the join screen shows once [end] has ended the meeting joined from it. */
    private fun alertAfter(end: (MeetingClients) -> Unit): AlertDialog {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val screen = clients.openMeetingScreen(NavigationTarget.JOIN)

                end(clients)
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.hasExtra("join_error") == true }
                screen.controller.newIntent(shadowOf(app).nextStartedActivity)
                waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }

                assertEquals(R.id.joinFragment, screen.mainHost.navController.currentDestination?.id)
                return ShadowDialog.getLatestDialog() as AlertDialog
            } finally {
                rest.stop()
            }
        }
    }
}
