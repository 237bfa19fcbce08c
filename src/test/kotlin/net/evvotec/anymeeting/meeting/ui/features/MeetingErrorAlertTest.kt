/*
 * Checks that meeting errors reach the join screen and show there. alertAfter opens a joined
 * meeting screen and lets the test end the meeting through the clients. It waits for the service
 * to start an intent with a join_error extra, delivers that intent to the main activity and
 * returns the AlertDialog shown. joinScreenAfterAJoin lets the test make the server ready, then
 * starts the main activity with the service bound and has the service join as attendee 7. It
 * delivers the resulting join_error intent and hands the activity to the test. Expected texts come
 * from string resources through app.getString.
 */
package net.evvotec.anymeeting.meeting.ui.features

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import collab.MeetingClients
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import collab.RunningMeeting
import collab.bindConferenceService
import collab.leaveApp
import collab.startMain
import com.google.android.material.textfield.TextInputLayout
import net.evvotec.anymeeting.ui.MainActivity
import collab.trustedByThePlatform
import collab.openMeetingScreen
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
 * alert dialog. The same way, the node's other refusals reach the join screen: a lost connection
 * whose reconnect finds the meeting ended (session-completed) ends with the host's end alert, a full
 * meeting with its alert, and an attendee already in the meeting from another device with the e-mail
 * field's error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingErrorAlertTest {

    /**
     * The Robolectric application, used for strings, intents and the list of started activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun beingRemovedByTheHostEndsTheMeetingWithItsAlert() {
        // The clients' server removes attendee 7 from meeting 123456789.
        val alert = alertAfter { it.server.kick("123456789", 7) }
        assertEquals(app.getString(R.string.error_kicked_by_host), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theHostEndingTheMeetingEndsItWithItsAlert() {
        // A second client joins as attendee 1 with type host, and its session calls
        // quitMeeting(true).
        val alert = alertAfter { RunningMeeting(it, app, "123456789", 1, "host").session.quitMeeting(true) }
        assertEquals(app.getString(R.string.error_meeting_finished_by_host_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theHostEndingTheMeetingWhileTheAppIsInTheBackgroundShowsItsAlertOnComingBack() {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val screen = clients.openMeetingScreen(NavigationTarget.JOIN)
                // The app goes to the background: the meeting screen stops and the service is unbound.
                screen.controller.pause().stop()
                screen.service.onUnbind(Intent(app, ConferenceConnectionService::class.java))
                RunningMeeting(clients, app, "123456789", 1, "host").session.quitMeeting(true)
                // peekContent reads the error event without marking it handled, so it is still
                // there when the screen comes back.
                waitOnMain { screen.service.meetingInteractor.getMeetingErrorEvent().value?.peekContent() != null }

                // The user comes back: the screen starts again and binds the service, which hands on the join screen.
                screen.controller.restart()
                screen.service.onRebind(Intent(app, ConferenceConnectionService::class.java))
                screen.controller.resume()
                var joinScreen: Intent? = null
                // Started intents are popped in order, and the first one with join_error is kept;
                // earlier ones are dropped.
                waitOnMain { joinScreen = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasExtra("join_error") }; joinScreen != null }
                screen.controller.newIntent(joinScreen)
                waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }

                val alert = ShadowDialog.getLatestDialog() as AlertDialog
                assertEquals(app.getString(R.string.error_meeting_finished_by_host_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
            } finally {
                rest.stop()
            }
        }
    }

    @Test
    fun aLostConnectionToAMeetingEndedMeanwhileEndsWithTheHostsEndAlert() {
        val alert = alertAfter {
            // The meeting is marked ended before the node connection is dropped, so the reconnect
            // finds it over and reports the host's end.
            it.server.meeting("123456789").ended = true
            it.server.dropNode("123456789", 7)
        }
        assertEquals(app.getString(R.string.error_meeting_finished_by_host_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aJoinToAFullMeetingEndsWithItsAlert() {
        // maxAttendees = 0 makes the meeting full before the app joins.
        val alert = joinScreenAfterAJoin({ it.server.meeting("123456789").maxAttendees = 0 }) { main ->
            waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }
            // A call that never connected is not rated.
            assertNull(main.supportFragmentManager.findFragmentByTag("Rating"))
            ShadowDialog.getLatestDialog() as AlertDialog
        }
        assertEquals(app.getString(R.string.error_meeting_full_message), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aJoinAsAnAttendeeInTheMeetingOnAnotherDeviceEndsWithTheEmailError() {
        // Attendee 7 is already in the meeting through another client before the app joins as 7
        // too.
        val emailError = joinScreenAfterAJoin({ RunningMeeting(it, app, "123456789", 7) }) { main ->
            waitOnMain { main.findViewById<TextInputLayout>(R.id.emailLayout)?.error != null }
            main.findViewById<TextInputLayout>(R.id.emailLayout)!!.error.toString()
        }
        assertEquals(app.getString(R.string.error_email_logged_in), emailError)
    }

    /**
     * The join screen once the meeting server, made ready by [before], has refused Ann's join from
     * it (attendee 7): what [read] finds there.
     */
    private fun <T> joinScreenAfterAJoin(before: (MeetingClients) -> Unit, read: (MainActivity) -> T): T {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                before(clients)
                clients.server.trustedByThePlatform()
                leaveApp()
                // Only the connection half of bindConferenceService is used; the navigation target
                // and the join go through it.
                val (_, connection) = bindConferenceService()
                val controller = startMain()
                // The target is set to JOIN before the join, so the service's error intent leads
                // to the join screen.
                connection.setNavigationTarget(NavigationTarget.JOIN)
                // The join info names the clients' node URL, so the join goes to the server that
                // before made ready.
                val info = MeetingJoinInfo(MeetingStatus.INITIAL, clients.server.nodeUrl, "http://localhost/123456789", "123456789",
                    "Ann", "Weekly", null, null, null, null, true, false, true, false)
                // Ann joins as attendee 7, and the node's refusal comes from what before set up.
                connection.joinMeeting(MeetingJoinResult(false, info, AttendantConnectionInfo("123456789", "7", null, false, "Ann", "ann@example.org", null, "attendee", "token", true, false, null)))
                // peekNextStartedActivity looks without removing, so nextStartedActivity below
                // takes the same intent.
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.hasExtra("join_error") == true }
                controller.newIntent(shadowOf(app).nextStartedActivity)
                // read runs inside try, so the REST server stops even when read fails.
                return read(controller.get())
            } finally {
                rest.stop()
            }
        }
    }

    /** The alert the join screen shows once [end] has ended the meeting joined from it. */
    private fun alertAfter(end: (MeetingClients) -> Unit): AlertDialog {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val screen = clients.openMeetingScreen(NavigationTarget.JOIN)

                end(clients)
                // The same peek-then-take order as in joinScreenAfterAJoin: the wait leaves the
                // intent in place for the delivery below.
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.hasExtra("join_error") == true }
                screen.controller.newIntent(shadowOf(app).nextStartedActivity)
                waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }

                // With the alert showing, the main host's navigation must be on the join fragment.
                assertEquals(R.id.joinFragment, screen.mainHost.navController.currentDestination?.id)
                return ShadowDialog.getLatestDialog() as AlertDialog
            } finally {
                rest.stop()
            }
        }
    }
}
