package app.schedule

import android.app.Application
import app.meeting.calendar.CalendarFormatter
import app.meeting2.MeetingJoinData
import auth.SignInGraph
import calendar.model.ScheduleMeetingRequest
import kotlinx.coroutines.runBlocking
import meetingdata.ScheduledMeetingData
import net.serverdata.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.RestServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeCalendarTest {
    private val server = RestServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", null, "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    /** Home lists the host's scheduled and running meetings; starts a new one; ends the running one to start a listed one; joins a listed one. */
    @Test
    fun homeListsStartsEndsAndJoinsMeetings() {
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.MINUTE, 30) }
        val formatter = CalendarFormatter()
        runBlocking {
            calendar.calendarRepository().scheduleMeeting(ScheduleMeetingRequest(
                "Weekly", formatter.formatCalendarDate(start), formatter.formatCalendarDate(end), emptyList(), "", "pw1"))
        }
        val running = runBlocking { signIn.firebirdHostApi.meetingQuickStart() }.data!!

        val viewModel = CalendarFragmentViewModel(calendar.meetingUiMapper(), calendar.calendarRepository(), calendar.joinErrorMapper())
        val service = RecordingConnection()
        viewModel.getConferenceObserver().service.value = service
        var listed: List<ScheduledMeetingData>? = null
        viewModel.getEventsStore().observeForever { listed = it }
        viewModel.getSearchEnabled().observeForever { }
        viewModel.getLoadingCode().observeForever { }
        viewModel.reloadData()
        awaitMain { listed?.isNotEmpty() == true && viewModel.getLoadingCode().value == "ann@example.com" }
        val weekly = listed!!.single()
        assertEquals("Weekly", weekly.meetingTitle!!.resolve(context))
        assertEquals("pw1", weekly.meetingPassword)
        assertTrue(weekly.isOrganizer)
        assertEquals(true, viewModel.getSearchEnabled().value) // the running meeting is known

        // A new meeting.
        viewModel.startMeeting(context, null)
        awaitMain { service.started.size == 1 }
        assertNull(service.started[0])

        // Starting the listed meeting while another runs asks first, then ends the running one.
        viewModel.onScheduledMeetingClicked(context, weekly)
        awaitMain { viewModel.getAlertEvent().value != null }
        val alert = viewModel.getAlertEvent().value!!.getContentIfNotHandled()!!
        assertEquals("DIALOG_ALREADY_HOSTING", alert.id)
        viewModel.onDialogAction(context, alert.id!!, alert.data!!)
        awaitMain { service.started.size == 2 }
        assertTrue(server.requests.contains("POST /api/meetings/$running"))
        assertNull(runBlocking { signIn.firebirdHostApi.getActiveMeeting() }.data)
        assertEquals(MeetingJoinData(weekly.meetingCode!!, "Ann Example", "ann@example.com"), service.started[1])

        // Joining a listed meeting uses its code and password.
        viewModel.onJoinScheduledMeeting(context, weekly)
        awaitMain { service.joined.size == 1 }
        assertEquals(weekly.meetingCode, service.joined[0].meetingIdentifier)
        assertEquals("pw1", service.joined[0].password)
    }

    /** The start of a new meeting is stopped for an account still on the older platform (UserInfo.isExpired). */
    @Test
    fun newMeetingOfAnAccountOnTheOlderPlatformShowsTheOldAppAlert() {
        server.addUser("old@example.com", null, "Old Account").sfuEnabled = false
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("old@example.com"))
        val calendar = calendarComponent(context, signIn)
        val viewModel = CalendarFragmentViewModel(calendar.meetingUiMapper(), calendar.calendarRepository(), calendar.joinErrorMapper())
        val service = RecordingConnection()
        viewModel.getConferenceObserver().service.value = service
        viewModel.getLoadingCode().observeForever { }
        viewModel.reloadData()
        awaitMain { viewModel.getLoadingCode().value == "old@example.com" }

        viewModel.startMeeting(context, null)
        awaitMain { viewModel.getAlertEvent().value != null }
        val alert = viewModel.getAlertEvent().value!!.getContentIfNotHandled()!!
        assertEquals(R.string.error_start_old_app_title, (alert.title as app.text2.ResourceText).id)
        assertTrue(service.started.isEmpty())
    }
}
