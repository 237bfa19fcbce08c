package auth

import android.app.Application
import app.meeting.info.ProfileInteractor
import domain.CalendarApiRepository
import domain.MeetingApiRepository
import domain.interactors.AuthInteractor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", "secret", "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun profileComesFromTheHostInfo() {
        val graph = SignInGraph(RuntimeEnvironment.getApplication())
        assertNull(runBlocking { graph.loginInteractor.performLegacyLogin("ann@example.com", "secret") }.error)
        val profile = ProfileInteractor(
            graph.authService,
            graph.accountProvider,
            object : MeetingApiRepository {},
            object : CalendarApiRepository {},
            AuthInteractor(graph.accountProvider, graph.authService)
        )
        server.requests.clear()

        val info = runBlocking { profile.refreshInfo() }!!

        assertTrue(server.requests.contains("GET /api/host"))
        assertEquals("Ann Example", info.name)
        assertEquals("1234", info.presenterPIN)
        assertEquals(server.baseUrl.substringAfter("://") + "/annexample", info.meetingUrl)
        assertTrue(info.hasCalendarIntegration)
        assertEquals("ann@example.com", profile.getUserEmail())
        assertTrue(profile.isLoggedIn())
    }
}
