/*
 * Covers joining a meeting at two levels. The first test builds JoinViewModel by hand on a plain
 * Application, with nobody signed in. It checks validation, the join the view model hands on, and
 * what it stores for the next visit. The other tests run inside MeetingApp: they start a
 * RestServer and drive MainActivity's join form by taps. For signed-in users they also bind the
 * conference service through signedInApp, wait for CONNECTED, and read back whether the join made
 * the user the host. Every RestServer is stopped in finally.
 */
package net.evvotec.anymeeting.join

import collab.signedInApp
import collab.tap
import android.Manifest
import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.CalendarRepositoryImpl
import app.meeting.info.ProfileInteractor
import app.meeting2.ConferenceState
import app.util.reflect.ClassBridge
import auth.SignInGraph
import collab.MeetingClients
import collab.bindConferenceService
import collab.idleMain
import collab.newProcess
import collab.openedLink
import collab.waitOnMain
import collab.startMain
import collab.trustedByThePlatform
import com.google.gson.Gson
import config.server.ServerConfig
import domain.MeetingApiRepository
import modules.CalendarMapper
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.join.ui.join.JoinViewModel
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import session.UserInfoProvider
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * The class default is a plain Application, so the view-model test runs without the app's
 * start-up. Each screen test switches to MeetingApp with its own Config.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JoinMeetingTest {

    @Test
    fun joinChecksTheCodeNameAndEmailBeforeHandingTheMeetingOn() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)
        // Nobody is signed in: the join screen works from what the user types.
        val profile = ProfileInteractor(
            graph.authService, graph.accountProvider,
            object : MeetingApiRepository {}, CalendarRepositoryImpl(graph.calendarApi, CalendarMapper()), null
        )
        val gson = Gson()
        // Both stores are built over the same context and keys, so a second view model on this
        // provider reads what the first one saved.
        val userInfo = UserInfoProvider(profile, PrefsStorage(context, gson, "PREF_USER"), PrefsStorage(context, gson, "PREF_APP"))
        val viewModel = JoinViewModel(userInfo, ClassBridge(1).createClient(context))
        // With nobody signed in the form starts logged out, so name and e-mail come from what is
        // typed.
        assertFalse(viewModel.loggedIn.value!!)

        // A deep link carried the name; the e-mail is typed.
        viewModel.parseIntent(Bundle().apply { putString("name", "Ann") })
        // parseIntent takes the name from the bundle's "name" key.
        assertEquals("Ann", viewModel.userName)

        // An empty code is reported as empty rather than invalid. No join is handed on while any
        // field fails.
        viewModel.validateAndJoin("", "Ann", "ann@example.org")
        idleMain()
        assertEquals(R.string.validation_code_empty, viewModel.codeError.value)
        assertNull(viewModel.join.value)

        // All three fields are wrong at once: each gets its own error, and the focus goes to the
        // code field.
        viewModel.validateAndJoin("no such code!", "", "ann@")
        idleMain()
        assertEquals(R.string.validation_code_invalid, viewModel.codeError.value)
        assertEquals(R.string.validation_username_invalid, viewModel.nameError.value)
        assertEquals(R.string.validation_email_invalid, viewModel.emailError.value)
        assertEquals(R.id.codeEditText, viewModel.focus.value!!.peekContent())

        // A dashed nine-digit code passes, and it is handed on exactly as typed.
        viewModel.validateAndJoin("123-456-789", "Ann", "ann@example.org")
        idleMain()
        assertNull(viewModel.codeError.value)
        val join = viewModel.join.value!!.peekContent()
        assertEquals("123-456-789", join.meetingIdentifier)
        assertEquals("Ann", join.userName)
        assertEquals("ann@example.org", join.email)

        // The next visit offers what was typed.
        val next = JoinViewModel(userInfo, ClassBridge(1).createClient(context))
        // Only the accepted code is listed: the empty and invalid codes from the refused attempts
        // above were never stored.
        assertEquals(listOf("123-456-789"), next.recentCodes)
        assertEquals("ann@example.org", next.emailAddress)
    }

    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun theJoinScreenOffersTheCodeJoinedBefore() {
        val rest = RestServer().start()
        try {
            // Audio and Bluetooth permissions are granted before the form is used.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
            val main = startMain().get()
            main.findViewById<View>(R.id.joinBtn)!!.tap()
            idleMain()
            main.findViewById<EditText>(R.id.codeEditText)!!.setText("123-456-789")
            main.findViewById<EditText>(R.id.nameEditText)!!.setText("Ann")
            main.findViewById<EditText>(R.id.emailEditText)!!.setText("ann@example.org")
            main.findViewById<View>(R.id.joinBtn)!!.tap()
            idleMain()
            // Cancel and then back leave the join screen, so the next joinBtn tap opens it again
            // from home.
            main.findViewById<View>(R.id.cancelBtn)!!.tap()
            main.onBackPressedDispatcher.onBackPressed()
            idleMain()

            // The next visit offers the name and e-mail, and lists the code under the empty code field; a tap on it fills the field.
            main.findViewById<View>(R.id.joinBtn)!!.tap()
            idleMain()
            assertEquals("Ann", main.findViewById<EditText>(R.id.nameEditText)!!.text.toString())
            assertEquals("ann@example.org", main.findViewById<EditText>(R.id.emailEditText)!!.text.toString())
            // The hint list shows under the empty code field. Its first child is the code joined
            // before.
            val codes = main.findViewById<RecyclerView>(R.id.codeHint)!!
            assertEquals(View.VISIBLE, codes.visibility)
            // Tapping the hint copies its code into the code field.
            codes.getChildAt(0)!!.tap()
            idleMain()
            assertEquals("123-456-789", main.findViewById<EditText>(R.id.codeEditText)!!.text.toString())
        } finally {
            rest.stop()
        }
    }

    /** A code the server does not know is refused as a wrong code, and the join's progress ends: after the alert the form takes another code. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun aRefusedJoinLeavesTheFormReadyForAnotherTry() {
        val rest = RestServer().start()
        try {
            newProcess()
            // The bound service is kept because its started activities, not the application's,
            // carry the error back to MainActivity below.
            val (service, _) = bindConferenceService()
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
            val controller = startMain()
            val main = controller.get()
            main.findViewById<View>(R.id.joinBtn)!!.tap()
            idleMain()
            main.findViewById<EditText>(R.id.codeEditText)!!.setText("111-222-333")
            main.findViewById<EditText>(R.id.nameEditText)!!.setText("Ann")
            main.findViewById<EditText>(R.id.emailEditText)!!.setText("ann@example.org")
            main.findViewById<View>(R.id.joinBtn)!!.tap()
            // The stand-in knows no such meeting; the service hands its error to the main activity.
            waitOnMain {
                // Each poll takes the service's next started activity and delivers it to the
                // running MainActivity only if it targets that activity. The wait ends once the
                // error dialog is showing.
                shadowOf(service).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }?.let { controller.newIntent(it) }
                ShadowDialog.getLatestDialog()?.isShowing == true
            }
            idleMain()
            // The dialog's message is the wrong-code error, not a generic failure.
            assertEquals(main.getString(R.string.error_meeting_wrong_meeting_code_message), ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString())
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.joinBtn)!!.visibility)
            // The join button is visible again and the code field is enabled: the join's progress
            // has ended and the form accepts another code.
            assertTrue(main.findViewById<View>(R.id.codeLayout)!!.isEnabled)
        } finally {
            rest.stop()
        }
    }

    /** A signed-in host opens their own meeting link (as the settings show it) while their meeting runs: its join joins it as its host. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun theHostsOwnLinkJoinsTheirRunningMeeting() =
        assertTrue(joinSignedIn("ann@example.com") { graph -> "https://" + graph.authService.getCachedUserSession()!!.meetingUrl })

    /** Bob, who has no meeting running, opens his own link: its join starts a meeting of his and joins it as its host. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun theOwnLinkOfAHostWithNoMeetingRunningStartsOne() =
        assertTrue(joinSignedIn("bob@example.com") { graph -> "https://" + graph.authService.getCachedUserSession()!!.meetingUrl })

    /** A signed-in user joins another host's running meeting by its link, as an attendee. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun aSignedInUserJoinsAnotherHostsMeeting() =
        assertFalse(joinSignedIn("bob@example.com") { "${ServerConfig.baseUrl}/123-456-789" })

    /**
     * [email] signs in (Ann hosts meeting 123-456-789, running) and opens the [link] it gets in a new
     * process; the join screen's Join connects: returns whether it joined as the host.
     */
    private fun joinSignedIn(email: String, link: (SignInGraph) -> String): Boolean {
        // Each call starts its own RestServer, so the users and the running meeting exist for this
        // join alone.
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                // addUser returns the user that startMeeting makes the host of 123-456-789, so
                // that meeting is already running before anyone signs in.
                rest.startMeeting("123-456-789", rest.addUser("ann@example.com", null, "Ann Example"))
                rest.addUser("bob@example.com", null, "Bob Example")
                val (graph, bound) = signedInApp(rest, clients, email)
                val (_, connection) = bound
                // The link is built from the signed-in graph before MainActivity starts with it,
                // and then the join screen's button is tapped.
                startMain(openedLink(link(graph))).get().findViewById<View>(R.id.joinBtn)!!.tap()
                waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
                // isHost is read only after CONNECTED, so it reports the role the server gave this
                // join.
                return connection.isHost()
            } finally {
                rest.stop()
            }
        }
    }
}
