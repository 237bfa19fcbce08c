package net.evvotec.anymeeting.ui.features.settings

import android.app.Application
import android.os.Looper
import app.audio.AudioSettingsFormatter
import app.data.repository.CalendarRepositoryImpl
import app.data.repository.UpdateRepositoryImpl
import app.meeting.info.ProfileInteractor
import auth.SignInGraph
import domain.MeetingApiRepository
import domain.interactors.AuthInteractor
import domain.interactors.UpdateInteractor
import heap.android.tracking.ActivityModule
import modules.CalendarMapper
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import net.serverdata.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RestServer

/** Sign out from the settings screen: the account goes and the app navigates back to the start screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsSignOutTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start().addUser("bob@example.com", null, "Bob Example", useAdSts = true)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun signOutFromSettingsLeavesForTheStartScreen() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)
        assertNull(graph.webSignIn("bob@example.com").error)
        val gson = com.google.gson.Gson()
        val settings = SettingsRepository(
            PrefsStorage(context, gson, "PREF_USER"),
            PrefsStorage(context, gson, "PREF_APP"),
            PrefsStorage(context, gson, "PREF_DEBUG")
        )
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
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.navigationAction.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(R.id.action_global_logout, viewModel.navigationAction.value)
        assertFalse(session.hasActiveAccount())
    }
}
