/*
 * Drives MainActivity's home calendar against a local RestServer. A signed-in account schedules a
 * meeting through the calendar repository and quick-starts another; the test then taps the list
 * and the start row and watches what reaches the conference service. RecordingConnection is bound
 * as ConferenceConnectionService, so started and joined meetings can be read back and a finished
 * meeting reported. Dialogs and the calendar view model are found by walking the fragment tree,
 * and every UI wait goes through waitOnMain because rows and dialogs appear asynchronously.
 */
package app.schedule

import collab.tap
import collab.waitOnMain
import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarFragment
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import org.robolectric.Shadows.shadowOf
import start.ShadowMeetingAppStart
import app.meeting.calendar.CalendarFormatter
import app.meeting2.MeetingJoinData
import auth.SignInGraph
import calendar.model.ScheduleMeetingRequest
import kotlinx.coroutines.runBlocking
import meetingdata.ScheduledMeetingData
import net.serverdata.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import stubs.server.RestServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class HomeCalendarTest {
    /**
     * A new server for each test instance; setUp starts it with one account and tearDown stops it.
     */
    private val server = RestServer()
    /**
     * A getter, so each use reads the current application instead of one captured at construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", null, "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Created on first use, which comes after setUp has started the server.
     */
    private val signIn by lazy { SignInGraph(context) }
    /**
     * Bound as the conference service: started and joined record the activity's requests, and
     * finished lets the test report an ended meeting.
     */
    private val service = RecordingConnection()
    private lateinit var main: MainActivity
    private lateinit var running: String

    /** Ann, signed in, has "Weekly" scheduled and a meeting running; home opens and lists "Weekly". */
    private fun openHomeWithWeeklyAndARunningMeeting() {
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        // The scheduled meeting runs from now for 30 minutes, so it falls today and shows a
        // 30-minute duration.
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.MINUTE, 30) }
        val formatter = CalendarFormatter()
        runBlocking {
            // Scheduled with password pw1, which the join check at the end of the first test
            // expects.
            calendar.calendarRepository().scheduleMeeting(ScheduleMeetingRequest(
                "Weekly", formatter.formatCalendarDate(start), formatter.formatCalendarDate(end), emptyList(), "", "pw1"))
        }
        // The quick-started meeting's id is kept: the tests expect a POST that ends it, or post it
        // as finished.
        running = runBlocking { signIn.firebirdHostApi.meetingQuickStart() }.data!!
        // Any bind to ConferenceConnectionService then resolves to the recording connection.
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, ConferenceConnectionService::class.java), service)
        // Granted in advance, so starting or joining meets no permission request.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
        main = launchMain()
        // Home counts as ready once the scheduled meeting's row is drawn.
        waitOnMain { row() != null }
    }

    /**
     * Searches only the RecyclerView's attached children, so the row has to be on screen.
     */
    private fun row() = main.requireViewById<RecyclerView>(R.id.calendarList).children
        .firstOrNull { it.findViewById<TextView>(R.id.meetingTitle)?.text?.toString() == "Weekly" }

    /**
     * The first DialogFragment anywhere in the fragment tree, read as an AlertDialog; null when no
     * such dialog exists.
     */
    private fun question() = fragmentsOf(main.supportFragmentManager).filterIsInstance<DialogFragment>().firstOrNull()?.dialog as AlertDialog?

    private fun viewModel() =
        ViewModelProvider(fragmentsOf(main.supportFragmentManager).single { it is CalendarFragment })[CalendarFragmentViewModel::class.java]

    /**
     * From the start, signed in: home lists the host's scheduled meeting with its time and
     * duration; its start button starts a new meeting, whose loading the start row shows; the
     * listed meeting's start button, while another runs, asks first and ends the running one; a
     * listed meeting is joined with its code and password.
     */
    @Test
    fun homeListsStartsEndsAndJoinsMeetings() {
        openHomeWithWeeklyAndARunningMeeting()
        // The duration text comes from the 30-minute span scheduled above.
        assertEquals("30 min", row()!!.requireViewById<TextView>(R.id.duration).text.toString())

        // A new meeting: the start row shows its progress while the service loads it.
        main.requireViewById<View>(R.id.startBtnLayout).tap()
        waitOnMain { service.started.size == 1 }
        // A new meeting is started with null join data.
        assertNull(service.started[0])
        waitOnMain { main.requireViewById<View>(R.id.startBtnLayout).requireViewById<View>(R.id.progressBar).isShown }
        // The external-sync hint beside the start row stays hidden while the meeting loads.
        assertFalse((main.requireViewById<View>(R.id.startBtnLayout).parent as View).requireViewById<View>(R.id.hintExternalSync).isShown)

        // Starting the listed meeting while another runs asks first, then ends the running one.
        row()!!.requireViewById<View>(R.id.startBtn).tap()
        waitOnMain { question()?.isShowing == true }
        // Accepting the question ends the running meeting, then starts the listed one.
        question()!!.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitOnMain { service.started.size == 2 }
        // The running meeting was ended by a POST to its id.
        assertTrue(server.requests.contains("POST /api/meetings/$running"))
        // No meeting of the host's runs any more: the active-meeting lookup answers 404.
        assertEquals(404, (runCatching { runBlocking { signIn.firebirdHostApi.getActiveMeeting() } }.exceptionOrNull() as HttpException).code())
        val viewModel = viewModel()
        val weekly = viewModel.getEventsStore().value!!.single()
        // The listed meeting starts with its own meeting code and the account's display name and
        // email.
        assertEquals(MeetingJoinData(weekly.meetingCode!!, "Ann Example", "ann@example.com"), service.started[1])

        // Joining a listed meeting (its join button's action) uses its code and password.
        viewModel.onJoinScheduledMeeting(context, weekly)
        waitOnMain { service.joined.size == 1 }
        assertEquals(weekly.meetingCode, service.joined[0].meetingIdentifier)
        // The join carries pw1, the password set when the meeting was scheduled.
        assertEquals("pw1", service.joined[0].password)
    }

    /**
     * The host's running meeting is the active one (the start row enters it) until the service
     * reports it ended: then the start row starts a new meeting again, and a listed meeting starts
     * without asking to end another.
     */
    @Test
    fun endedMeetingIsNoLongerTheActiveOne() {
        openHomeWithWeeklyAndARunningMeeting()
        fun startRow() = main.requireViewById<View>(R.id.startBtnLayout).requireViewById<TextView>(R.id.startBtn).text.toString()
        // While the quick-started meeting runs, the start row offers to enter it.
        waitOnMain { startRow() == context.getString(R.string.profile_enter_active) }

        // Posting its id to finished is how the service reports that the meeting ended.
        service.finished.postValue(running)
        waitOnMain { startRow() == context.getString(R.string.profile_meeting_start) }
        row()!!.requireViewById<View>(R.id.startBtn).tap()
        waitOnMain { service.started.size == 1 }
        // It starts with the listed meeting's code, and no question is shown since nothing else
        // runs.
        assertEquals(viewModel().getEventsStore().value!!.single().meetingCode, service.started[0]!!.meetingIdentifier)
        assertNull(question())
    }

    /**
     * The start row's new meeting is stopped for an account still on the older platform
     * (UserInfo.isExpired) with the old-app alert, whose accept opens the older app's store page.
     */
    @Test
    fun newMeetingOfAnAccountOnTheOlderPlatformShowsTheOldAppAlert() {
        // sfuEnabled = false is what puts this account on the older platform.
        server.addUser("old@example.com", null, "Old Account").sfuEnabled = false
        assertNotNull(signIn.webSignIn("old@example.com"))
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, ConferenceConnectionService::class.java), service)
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
        main = launchMain()
        // Waits until the view model's loading code holds the account's email before tapping the
        // start row.
        waitOnMain { viewModel().getLoadingCode().value == "old@example.com" }

        main.requireViewById<View>(R.id.startBtnLayout).tap()
        waitOnMain { question()?.isShowing == true }
        // The alert blocks the start: nothing has reached the service.
        assertTrue(service.started.isEmpty())
        // Drains the activities started so far, so the next one read is the page the alert opens.
        while (shadowOf(context).nextStartedActivity != null) Unit
        question()!!.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitOnMain { shadowOf(context).peekNextStartedActivity() != null }
        // The started activity's data is the older app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=net.serverdata.onlinemeeting", shadowOf(context).nextStartedActivity.dataString)
    }
}
