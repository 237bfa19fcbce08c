/*
 * Signs a user in through a JUnit rule, builds the settings view model over real interactors on
 * that user's graph, and calls logout. Logout's server calls run detached, so the test polls the
 * main looper until the navigation action is set and the end-session request has reached the
 * server. It then checks the navigation target and the cleared account, token and stored user
 * info. Last, it checks the token revocation and the end of the server session.
 */
package net.evvotec.anymeeting.ui.features.settings

import android.app.Application
import android.os.Looper
import app.audio.AudioSettingsFormatter
import app.data.repository.CalendarRepositoryImpl
import app.data.repository.UpdateRepositoryImpl
import app.meeting.info.ProfileInteractor
import auth.SignedInUser
import domain.MeetingApiRepository
import domain.interactors.AuthInteractor
import domain.interactors.UpdateInteractor
import heap.android.tracking.ActivityModule
import modules.CalendarMapper
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sign out from the settings screen: the account goes, the token service revokes the token and ends
 * the session, and the app navigates back to the start screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsSignOutTest {
    /**
     * The rule provides a signed-in user together with the sign-in graph and server used below.
     */
    @get:Rule
    val user = SignedInUser("bob@example.com", "Bob Example")

    @Test
    fun signOutFromSettingsLeavesForTheStartScreen() {
        val context = RuntimeEnvironment.getApplication()
        val graph = user.graph
        val server = user.server
        val gson = com.google.gson.Gson()
        val settings = SettingsRepository(
            PrefsStorage(context, gson, "PREF_USER"),
            PrefsStorage(context, gson, "PREF_APP"),
            PrefsStorage(context, gson, "PREF_DEBUG")
        )
        // The same AuthInteractor is passed to the view model and later asked whether an account
        // remains.
        val session = AuthInteractor(graph.accountProvider, graph.authService)
        // Built with the same arguments DaggerAppComponent gives it.
        val viewModel = SettingsViewModel(
            UpdateInteractor(UpdateRepositoryImpl(graph.firebirdApi), settings),
            session,
            ProfileInteractor(
                graph.authService, graph.accountProvider,
                object : MeetingApiRepository {}, CalendarRepositoryImpl(graph.calendarApi, CalendarMapper()), null
            ),
            AudioSettingsFormatter(context),
            ActivityModule()
        )

        viewModel.logout()
        // The server side logout runs detached: wait for the end of the session too.
        val deadline = System.currentTimeMillis() + 10_000
        // Loops until the navigation action is set and the end-session request is recorded, or
        // until 10 s pass; the assertions then show which part is missing.
        while ((viewModel.navigationAction.value == null || !server.requests.contains("GET /connect/endsession")) &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping between idles lets the detached server calls progress on their own threads.
            Thread.sleep(20)
        }

        assertEquals(R.id.action_global_logout, viewModel.navigationAction.value)
        assertFalse(session.hasActiveAccount())
        assertNull(graph.accountProvider.getToken())
        // The user info stored under USER_INFO must be removed.
        assertNull(graph.userPrefs.getString("USER_INFO"))
        assertTrue(server.requests.contains("POST /connect/revocation"))
        // The server must no longer hold a session for this account.
        assertFalse(server.hasSession("bob@example.com"))
    }
}
