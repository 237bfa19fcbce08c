/*
 * Runs a guest through a locked meeting's lobby under Robolectric, with the app's own classes, a
 * REST server and meeting clients. Every test goes through waitInTheLobby. It starts the meeting
 * for a host client and locks it, then opens the guest's meeting link in a new process with the
 * conference service bound. It waits until the lobby lock screen shows and the host holds exactly
 * one join request. The test body then acts as the host through JoinRequestsManager and checks the
 * service's conference state and the main activity's views, while waitInTheLobby stops the scope
 * and REST server in its finally.
 */
package net.evvotec.anymeeting.join

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import app.meeting2.ConferenceState
import attendee.AttendeeJoinRequest
import attendee2.JoinRequestsManager
import collab.MeetingClients
import collab.newProcess
import collab.trustedByThePlatform
import collab.await
import collab.tap
import collab.bindConferenceService
import collab.startMain
import collab.waitOnMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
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
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * A meeting link joins a locked meeting: the guest waits on the lobby lock screen until the host
 * (a second client on the meeting server stand-in) answers the request: accepted, the meeting
 * runs; declined, the wait ends with the join form's locked-meeting alert.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class LobbyLockTest {

    @Test
    fun aLockedMeetingWaitsForTheHostAndGoesOnWhenAccepted() = waitInTheLobby { host, request, binder, main, rest, _ ->
        runBlocking { host.joinBreakoutRoom(request.id!!, request.email) }
        // The binder must reach CONNECTED first; only after that is the lobby's progress animation
        // expected to leave the screen.
        waitOnMain { binder.conferenceState.value == ConferenceState.CONNECTED }
        waitOnMain { main.findViewById<View>(R.id.progressAnimation) == null }
        // The REST server records each call as a method-and-path string, and the guest's attendee
        // login for this meeting must be among them.
        assertTrue(rest.requests.contains("POST /api/meetings/123-456-789/attendees/login"))
    }

    @Test
    fun aDeclinedRequestEndsTheWaitWithTheLockedAlert() = waitInTheLobby { host, request, binder, main, _, openServiceIntent ->
        runBlocking { host.updateParticipant(request.id!!, request.email) }
        // Declining ends the conference in ERROR, not CLOSED; the alert itself appears only once
        // the join form gets the service's intent.
        waitOnMain { binder.conferenceState.value == ConferenceState.ERROR }
        // The service's error intent may be started only after the state change, so each retry
        // hands the newest one to the activity again before checking for a showing dialog.
        waitOnMain { openServiceIntent(); ShadowDialog.getLatestDialog()?.isShowing == true }
        // The expected text is read from the string resource, and the dialog's standard message
        // view must carry it.
        assertEquals(main.getString(R.string.error_meeting_locked_message), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** The host's text to the waiting room shows on the guest's lobby lock screen; the guest leaves with the screen's close. */
    @Test
    fun theHostsMessageShowsOnTheLobbyLockScreen() = waitInTheLobby { host, _, binder, main, _, _ ->
        assertTrue(runBlocking { host.verifyPasscode("Starting in five minutes") })
        // The view is looked up again on every retry, since the message text may not be set yet.
        waitOnMain { main.findViewById<TextView>(R.id.messageText)?.text?.toString() == "Starting in five minutes" }
        // The screen's close (its toolbar's navigation button) leaves the meeting for the join form.
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)!!
        // The first ImageButton among the toolbar's children is taken as its navigation button.
        toolbar.children.first { it is ImageButton }.tap()
        // Both must hold on the same retry: the service reports CLOSED and the join form's code
        // field is back in the activity.
        waitOnMain { binder.conferenceState.value == ConferenceState.CLOSED && main.findViewById<View>(R.id.codeEditText) != null }
    }

    /** The guest waits on the lobby lock screen until the host (a second client) has its request; then [answer]. */
    private fun waitInTheLobby(answer: (JoinRequestsManager, AttendeeJoinRequest, IBinderConferenceConnection, MainActivity, RestServer, () -> Unit) -> Unit) {
        // The REST server is started before the clients so its meetingServerUri can point at their
        // node; it is stopped in the finally around answer.
        val rest = RestServer().start()
        // SupervisorJob keeps one failing child coroutine from cancelling the others, and the IO
        // dispatcher runs the host's event collecting off the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.server.trustedByThePlatform()
            // The REST server hands out the clients' node URL, so the guest's join reaches the
            // same server the host client is on.
            rest.meetingServerUri = clients.server.nodeUrl
            // The host user and the started meeting exist on the REST side before the host joins
            // the node through clients.join.
            rest.startMeeting("123-456-789", rest.addUser("host@example.org", null, "Host"))
            val host = JoinRequestsManager(clients.join("123-456-789", 1, "host"))
            // The host's event collecting starts before the meeting is locked and before the
            // guest's link is opened.
            host.onParticipantEvent(scope)
            // The lock is set only after the host has joined, so the guest who comes later is the
            // one held in the lobby.
            clients.server.meeting("123-456-789").locked = true

            newProcess()
            // The conference service the activity binds, as Android would create it.
            val (service, binder) = bindConferenceService()

            // The user allowed the microphone and headsets when Android asked.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
            // The query carries name, e-mail and auto_join=true, which MeetingLinkTest shows the
            // parser turns into the join's arguments.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example.org/123-456-789?name=Guest&email=guest@example.org&auto_join=true"))
            // startMain returns the ActivityController; get gives the activity used for every view
            // lookup below.
            val controller = startMain(link)
            val main = controller.get()

            // The node keeps the guest in the lobby; the service hands the join flow the lobby lock.
            waitOnMain { binder.joinRequestState.value?.isWaiting == true }
            // The service's last screen intent, as Android delivers it to the main activity.
            val openServiceIntent = fun() {
                // nextStartedActivity pops one started intent per call and returns null when none
                // are left, which ends the sequence; only the last one aimed at MainActivity goes
                // through newIntent, and nothing is delivered if there is none.
                generateSequence { shadowOf(service).nextStartedActivity }.lastOrNull { it.component?.className == MainActivity::class.java.name }?.let { controller.newIntent(it) }
            }
            openServiceIntent()
            // The progress animation being present marks the lobby lock screen as shown.
            waitOnMain { main.findViewById<View>(R.id.progressAnimation) != null }

            // await holds until the host's list is non-empty; single then fails the test if more
            // than one request arrived.
            val request = host.observeJoinRequests().await { it.isNotEmpty() }.single()
            assertEquals("guest@example.org", request.email)
            try {
                // The answer runs inside try, so the scope and the REST server are stopped even
                // when its waits or assertions fail.
                answer(host, request, binder, main, rest, openServiceIntent)
            } finally {
                scope.cancel()
                rest.stop()
            }
        }
    }
}
