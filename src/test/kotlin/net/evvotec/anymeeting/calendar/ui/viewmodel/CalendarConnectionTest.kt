/*
 * Tests the settings calendar row against the signed-in user's REST server. launchMain opens
 * MainActivity. settingsRow switches the bottom navigation to settings, finds the attached
 * SettingsCalendarFragment's view, and reports the default network to every registered callback.
 * Each test follows the connection state through the row's summary text, and checks the server's
 * recorded requests for the connect and disconnect calls. The sign-up test fetches the page the
 * row copied to the clipboard with OkHttp, then feeds its state and code back to MainActivity as
 * an opened link.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import collab.openedLink
import collab.tap
import collab.waitOnMain
import android.content.ClipboardManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.platform.app.InstrumentationRegistry
import app.schedule.fragmentsOf
import app.schedule.launchMain
import auth.SignedInUser
import com.google.android.material.bottomnavigation.BottomNavigationView
import config.server.ServerConfig
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.calendar.ui.fragment.settings.SettingsCalendarFragment
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import start.ShadowMeetingAppStart

@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class CalendarConnectionTest {
    @get:Rule
    val user = SignedInUser("ann@example.com", "Ann Example")
    private val context get() = RuntimeEnvironment.getApplication()

    /** MainActivity signed in, on the settings tab: its calendar row. */
    private fun calendarSettings(): Pair<MainActivity, View> {
        val main = launchMain()
        return main to settingsRow(main)
    }

    private fun settingsRow(main: MainActivity): View {
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_settings
        // Fragments without an attached view are skipped, so the row returned is the one on
        // screen.
        fun row() = fragmentsOf(main.supportFragmentManager).firstOrNull { it is SettingsCalendarFragment && it.view?.isAttachedToWindow == true }?.view
        // Waiting for the row first means that callbacks registered while settings opened are in
        // the list that gets the network report.
        waitOnMain { row() != null }
        // The default network, which Android reports to each callback registered for it.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        return row()!!
    }

    /**
     * Gives the summary as a String, so it compares directly with resource strings.
     */
    private fun View.summary() = requireViewById<TextView>(android.R.id.summary).text.toString()

    /** Settings: connect the calendar the organisation manages, its provider's label, then disconnect. */
    @Test
    fun settingsConnectShowsTheProviderAndDisconnects() {
        // The server gets a calendar account for this user, so the first tap connects directly
        // instead of copying a sign-up page.
        user.server.addCalendarAccount("ann@example.com", "eas")
        val (main, row) = calendarSettings()
        // The summary fills in asynchronously, so the not-connected text is waited for before
        // tapping.
        waitOnMain { row.isShown && row.summary() == context.getString(R.string.settings_calendar_not_connected_text) }

        row.tap()
        waitOnMain { row.isShown && row.summary() == "Microsoft" }
        assertEquals(context.getString(R.string.toast_calendar_connected), ShadowToast.getTextOfLatestToast())

        // A second tap asks before disconnecting.
        row.tap()
        // Returns the first DialogFragment's dialog, or null while none is shown. That lets the
        // wait below poll it safely.
        fun question() = fragmentsOf(main.supportFragmentManager).filterIsInstance<DialogFragment>().firstOrNull()?.dialog as AlertDialog?
        waitOnMain { question()?.isShowing == true }
        question()!!.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitOnMain { row.summary() == context.getString(R.string.settings_calendar_not_connected_text) }
        assertTrue(user.server.requests.contains("DELETE /api/v1/connection"))
    }

    /**
     * Without such an account the row copies the provider's sign-up page; the page's link back to
     * the app (state and code) opens home, which confirms the connection.
     */
    @Test
    fun signUpPageConnectsTheCalendarThroughHome() {
        val (main, row) = calendarSettings()
        waitOnMain { row.isShown && row.summary() == context.getString(R.string.settings_calendar_not_connected_text) }
        row.tap()
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        // The row copies the sign-up page's address to the clipboard; the wait ends once a clip
        // exists.
        waitOnMain { clipboard.primaryClip != null }
        val page = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The page is fetched over HTTP from the running server, and use closes the response.
        val html = OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { it.body!!.string() }
        // State and code are cut out of the elements with those ids. If either is missing, find
        // returns null and the !! fails the test.
        val state = Regex("id=\"state\">([^<]+)<").find(html)!!.groupValues[1]
        val code = Regex("id=\"code\">([^<]+)<").find(html)!!.groupValues[1]

        val link = openedLink("${ServerConfig.baseUrl}/m/calendar_connect?state=$state&code=$code")
        // callActivityOnNewIntent delivers the link to the MainActivity already running, as when a
        // link reaches the app while it is open.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link)
        waitOnMain { ShadowToast.getTextOfLatestToast() == context.getString(R.string.toast_calendar_connected) }
        assertTrue(user.server.requests.contains("POST /api/v1/connection"))
        // The row is looked up afresh because the link moved navigation to home. settingsRow also
        // reports the network again.
        val again = settingsRow(main)
        waitOnMain { again.summary() == "Gmail" }
    }
}
