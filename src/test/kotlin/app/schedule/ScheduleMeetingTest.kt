package app.schedule

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.fragment.app.Fragment
import auth.SignInGraph
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.AgendaFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.InviteAttendeesFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleNavigationFragment
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.serverdata.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import start.ShadowMeetingAppStart
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class ScheduleMeetingTest {
    private val server = RestServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", null, "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * From home, signed in: the schedule screens (the form, its agenda and invitees) send their
     * fields in one POST /api/v1/events, and the meeting is listed back.
     */
    @Test
    fun scheduledMeetingIsKeptAndListedBack() {
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        // Home offers scheduling with the debug setting on (HomeViewModel.isSchedulingAvailable).
        PrefsStorage(context, Gson(), "PREF_DEBUG").storeBoolean("DEBUG_MODE", true)
        val main = launchMain()
        fun <T : Fragment> shown(type: Class<T>) = fragmentsOf(main.supportFragmentManager).filterIsInstance(type).firstOrNull { it.view != null }
        fun form() = shown(ScheduleFragment::class.java)!!
        main.requireViewById<View>(R.id.btnScheduleMeeting).performClick()
        awaitMain { shown(ScheduleFragment::class.java) != null }
        form().requireView().requireViewById<EditText>(R.id.titleInput).setText("Planning")
        form().requireView().requireViewById<CompoundButton>(R.id.passwordSwitch).isChecked = true
        form().requireView().requireViewById<EditText>(R.id.passwordInput).setText("abc123")

        form().requireView().requireViewById<View>(R.id.agendaTitle).performClick()
        awaitMain { shown(AgendaFragment::class.java) != null }
        shown(AgendaFragment::class.java)!!.apply { requireView().requireViewById<EditText>(R.id.agendaInput).setText("1. Budget") }
            .onOptionsItemSelected(RoboMenuItem(R.id.done_agenda))
        awaitMain { shown(ScheduleFragment::class.java) != null }

        form().requireView().requireViewById<View>(R.id.attendeesClickArea).performClick()
        awaitMain { shown(InviteAttendeesFragment::class.java) != null }
        shown(InviteAttendeesFragment::class.java)!!.apply { requireView().requireViewById<EditText>(R.id.emailsInput).setText("bob@example.com") }
            .onOptionsItemSelected(RoboMenuItem(R.id.done_attendees))
        awaitMain { shown(ScheduleFragment::class.java) != null }

        form().onOptionsItemSelected(RoboMenuItem(R.id.done_schedule))
        awaitMain { fragmentsOf(main.supportFragmentManager).none { it is ScheduleNavigationFragment } }

        val listed = runBlocking { calendar.calendarRepository().getCalendars() }.single()
        assertEquals("Planning", listed.meetingTitle!!.resolve(context))
        assertEquals("abc123", listed.meetingPassword)
        assertEquals(30 * 60_000L, listed.duration)
        assertEquals(listOf("bob@example.com"), listed.attendees!!.map { it.email })
        assertEquals(listOf("bob"), listed.attendees!!.map { it.name })
        assertEquals(true, server.requests.contains("POST /api/v1/events"))
    }
}
