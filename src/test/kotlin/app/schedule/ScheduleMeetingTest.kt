package app.schedule

import android.app.Application
import auth.SignInGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class ScheduleMeetingTest {
    private val server = RestServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", null, "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    /** The schedule screens' fields go out in one POST /api/v1/events, and the meeting is listed back on home. */
    @Test
    fun scheduledMeetingIsKeptAndListedBack() {
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        val viewModel = ScheduleNavigationViewModel(calendar.calendarRepository(), calendar.meetingUiMapper(), calendar.calendarFormatter())
        viewModel.exitEvent.observeForever { }
        val now = Calendar.getInstance()
        viewModel.setDefaultTitle("Ann's meeting")
        viewModel.setTitle("Planning")
        viewModel.setDate(now.timeInMillis)
        viewModel.setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        viewModel.setDuration(45)
        viewModel.setPassword("abc123")
        viewModel.setDescription("1. Budget")
        viewModel.setEmails(listOf("bob@example.com"))
        awaitMain { viewModel.emailsData.value != null }

        viewModel.scheduleMeeting()
        awaitMain { viewModel.exitEvent.value != null }
        assertEquals(false, viewModel.loadingState.value)

        val listed = runBlocking { calendar.calendarRepository().getCalendars() }.single()
        assertEquals("Planning", listed.meetingTitle!!.resolve(context))
        assertEquals("abc123", listed.meetingPassword)
        assertEquals(45 * 60_000L, listed.duration)
        assertEquals(listOf("bob@example.com"), listed.attendees!!.map { it.email })
        assertEquals(listOf("bob"), listed.attendees!!.map { it.name })
    }
}
