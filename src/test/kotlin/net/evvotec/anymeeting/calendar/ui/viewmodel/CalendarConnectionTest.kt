package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.app.Application
import android.net.Uri
import app.schedule.CalendarFragmentViewModel
import app.schedule.awaitMain
import app.schedule.calendarComponent
import app.text2.PlainText
import app.text2.ResourceText
import app.text2.ResourceText2
import auth.SignInGraph
import net.serverdata.newmeeting.R
import okhttp3.OkHttpClient
import okhttp3.Request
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarConnectionTest {
    private val server = RestServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", null, "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    private fun label(text: ResourceText2?) = text?.resolve(context)

    /** Settings: connect the calendar the organisation manages, its provider's label, then disconnect. */
    @Test
    fun settingsConnectShowsTheProviderAndDisconnects() {
        server.addCalendarAccount("ann@example.com", "eas")
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        val viewModel = SettingsCalendarViewModel(calendar.calendarRepository(), calendar.meetingUiMapper(), calendar.calendarProviderLabels())
        viewModel.syncController.observeForever { }
        viewModel.updateCalendarInfo()
        awaitMain { label(viewModel.syncController.value) == context.getString(R.string.settings_calendar_not_connected_text) }

        viewModel.onCalendarClick()
        awaitMain { viewModel.toastEvent.value != null }
        assertEquals(R.string.toast_calendar_connected, viewModel.toastEvent.value!!.getContentIfNotHandled())
        assertEquals("Microsoft", label(viewModel.syncController.value))

        // A second tap asks before disconnecting.
        viewModel.onCalendarClick()
        awaitMain { viewModel.alertEvent.value != null }
        val alert = viewModel.alertEvent.value!!.getContentIfNotHandled()!!
        viewModel.disconnectCalendar(alert.id!!)
        awaitMain { viewModel.toastEvent.value?.peekContent() == R.string.toast_calendar_disconnected }
        assertEquals(context.getString(R.string.settings_calendar_not_connected_text), label(viewModel.syncController.value))
        assertEquals(true, server.requests.contains("DELETE /api/v1/connection"))
    }

    /** Without such an account the provider's sign-up page is opened; home confirms the state and code it hands back. */
    @Test
    fun signUpPageConnectsTheCalendarThroughHome() {
        val signIn = SignInGraph(context)
        assertNotNull(signIn.webSignIn("ann@example.com"))
        val calendar = calendarComponent(context, signIn)
        val settings = SettingsCalendarViewModel(calendar.calendarRepository(), calendar.meetingUiMapper(), calendar.calendarProviderLabels())
        settings.onCalendarClick()
        awaitMain { settings.signUpUrlEvent.value != null }
        val page = settings.signUpUrlEvent.value!!.getContentIfNotHandled()!!
        val html = OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { it.body!!.string() }
        val state = Regex("id=\"state\">([^<]+)<").find(html)!!.groupValues[1]
        val code = Regex("id=\"code\">([^<]+)<").find(html)!!.groupValues[1]

        val home = CalendarFragmentViewModel(calendar.meetingUiMapper(), calendar.calendarRepository(), calendar.joinErrorMapper())
        home.getUiMessageEvent().observeForever { }
        home.confirmCalendarSignUp(Uri.parse("app://calendar?state=$state&code=$code"))
        awaitMain { home.getUiMessageEvent().value != null }
        assertEquals(R.string.toast_calendar_connected, (home.getUiMessageEvent().value!!.peekContent() as ResourceText).id)
        assertEquals("Gmail", (calendar.calendarProviderLabels().describeConnection(
            kotlinx.coroutines.runBlocking { calendar.calendarRepository().getUserCalendarStatus() }, false) as PlainText).resolve(context))
    }
}
