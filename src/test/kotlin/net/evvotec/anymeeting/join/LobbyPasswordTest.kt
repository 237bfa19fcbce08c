/*
 * Checks how joining handles passwords and a meeting whose host hasn't started it. The first test
 * drives JoinNavigationViewModel alone under a plain Application: it feeds in a SECURED_MEETING
 * error and a dialog result, then reads the password dialog events that come out. The other three
 * run the whole app through openLink. openLink sets up the REST server and clients and lets each
 * test's prepare step create the meeting and add to the link. It then opens the link in a new
 * process with the conference service bound and gives the test a step that delivers the service's
 * screen intents. openLink keeps the activity and its controller in fields, so test bodies and
 * lobbyTitle can reach them.
 */
package net.evvotec.anymeeting.join

import collab.tap
import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.audio.JoinErrorMapper
import app.join2.MeetingJoinException
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinData
import collab.MeetingClients
import collab.newProcess
import collab.trustedByThePlatform
import collab.waitOnMain
import collab.waitOnMeetingMedia
import collab.bindConferenceService
import collab.startMain
import config.server.ServerConfig
import meeting.errors.MeetingError
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogData
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationViewModel
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart
import java.time.Duration
import stubs.server.RestServer

/**
 * A secured meeting asks for its password; a blank answer asks again with the code's error. A meeting
 * not started yet keeps the guest in the lobby (LobbyFragment).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LobbyPasswordTest {

    @Test
    fun aSecuredMeetingAsksForThePasswordAndRejectsABlankOne() {
        val context = RuntimeEnvironment.getApplication()
        // The view model is built by hand from a fresh connection observer and an error mapper for
        // the configured domain; no service or activity takes part.
        val viewModel = JoinNavigationViewModel(
            ConferenceServiceConnectionObserver(),
            JoinErrorMapper(ServerConfig.domain, context)
        )
        val dialogs = mutableListOf<PasswordDialogData>()
        // contentIfNotHandled yields each event once, so dialogs gets one entry per posted dialog;
        // null events are skipped.
        viewModel.passwordDialogEvent.observeForever { event -> event?.contentIfNotHandled?.let { dialogs.add(it) } }
        val joinData = MeetingJoinData("123456789", "Ann", "ann@example.org")
        // The join comes before the error, and the error carries the same joinData.
        viewModel.joinMeeting(context, joinData)

        // A SECURED_MEETING error must lead to exactly one dialog, with no password and no error
        // set.
        viewModel.handleJoinError(MeetingJoinException(MeetingError(MeetingError.MeetingErrorType.SECURED_MEETING, joinData = joinData)))
        // The event is posted through the main looper, so the looper is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PasswordDialogData(null, null)), dialogs)

        // The result is keyed by the dialog's tag with the typed text under ARG_PASSWORD; a single
        // space counts as blank, so the dialog comes again with the enter-password error.
        viewModel.onDialogAction(context, "dialog_meeting_secured", Bundle().apply { putString("ARG_PASSWORD", " ") })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.dialog_error_enter_password, dialogs.last().error)
    }

    /**
     * A link's hashed password that the meeting no longer takes (its password was changed) asks for
     * the password; the one the guest types is sent as a plain password and the guest gets in.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun aTypedPasswordAfterALinksHashIsSentAsAPlainPassword() = openLink({ rest, host ->
        rest.startMeeting("123-456-789", host, password = "secret")
        "&pwd=" + rest.passwordHash("old")
    }) { _, _, binder, deliver ->
        waitOnMain { deliver(); (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The password field belongs to the dialog's own layout, while the confirm action is the
        // AlertDialog's positive button.
        dialog.findViewById<EditText>(R.id.passwordEditText)!!.setText("secret")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        // The typed password getting the guest in shows as the conference state turning CONNECTED.
        waitOnMeetingMedia { binder.conferenceState.value == ConferenceState.CONNECTED }
    }

    /**
     * The link opens a meeting its host has not started: the lobby names the host and checks again
     * every five seconds; once the host starts it, the guest joins.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun theLobbyWaitsForTheHostToStartTheMeeting() = openLink({ rest, host -> rest.addMeeting("123-456-789", host); "" }) { rest, host, binder, deliver ->
        waitOnMain { deliver(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); lobbyTitle()?.contains("Host") == true }
        // Up to here the meeting had only been added; starting it with the same host is what the
        // lobby's next check finds.
        rest.startMeeting("123-456-789", host)
        // Each retry moves the main looper's clock on by a second, so the five-second re-checks
        // come due within a few retries.
        waitOnMeetingMedia { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); binder.conferenceState.value == ConferenceState.CONNECTED }
    }

    /**
     * A link to a meeting that does not exist is tried; a second link, to another meeting that is
     * secured, joins with the hashed password it carries.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun aSecondLinksHashedPasswordJoinsAfterAFirstLinkFailed() = openLink({ _, _ -> "" }) { rest, host, binder, _ ->
        waitOnMain { rest.requests.any { "123-456-789" in it } }
        // prepare added no meeting, so the first link's code is unknown; the wait above only needs
        // a request naming it to have reached the REST server.
        rest.startMeeting("987-654-321", host, password = "secret")
        // The second link is delivered to the running activity through newIntent, and its pwd is
        // the hash of the new meeting's password.
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example.org/987-654-321?name=Guest&email=guest@example.org&auto_join=true&pwd=" + rest.passwordHash("secret"))))
        waitOnMeetingMedia { binder.conferenceState.value == ConferenceState.CONNECTED }
    }

    /**
     * Both fields are set by openLink for the running test; lobbyTitle and the last test read
     * them.
     */
    private var main: MainActivity? = null
    private var controller: ActivityController<MainActivity>? = null

    /**
     * Null until openLink has started the activity, or while the lobby's title view isn't shown.
     */
    private fun lobbyTitle() = main?.findViewById<TextView>(R.id.titleText)?.text?.toString()

    /**
     * The guest opens a link to meeting 123-456-789 of the stand-in ([prepare] sets the meeting up
     * for its host and gives the rest of the link) as Android delivers it, with the conference
     * service bound; [test] gets a step that hands the service's screen intents to the main activity.
     */
    private fun openLink(prepare: (RestServer, RestServer.User) -> String, test: (RestServer, RestServer.User, IBinderConferenceConnection, () -> Unit) -> Unit) {
        // Started before the clients and stopped in the finally around test.
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.server.trustedByThePlatform()
            rest.meetingServerUri = clients.server.nodeUrl
            val host = rest.addUser("host@example.org", null, "Host")
            // prepare runs before the new process starts and returns the link's tail, so the
            // meeting is already set up when the app opens the link.
            val link = "https://meet.example.org/123-456-789?name=Guest&email=guest@example.org&auto_join=true" + prepare(rest, host)
            newProcess()
            val (service, binder) = bindConferenceService()
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
            // The controller is stored as it is created, so a test body can deliver further
            // intents through it.
            val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse(link))).also { this.controller = it }
            main = controller.get()
            try {
                test(rest, host, binder) {
                    // The same delivery as in LobbyLockTest: started intents are drained and only
                    // the last one aimed at MainActivity is handed on.
                    generateSequence { shadowOf(service).nextStartedActivity }.lastOrNull { it.component?.className == MainActivity::class.java.name }?.let { controller.newIntent(it) }
                }
            } finally {
                rest.stop()
            }
        }
    }
}
