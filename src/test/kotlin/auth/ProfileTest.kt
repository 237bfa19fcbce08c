/*
 * Checks that ProfileInteractor.refreshInfo builds the profile from GET /api/host for a user
 * signed in by SignedInUser. The meeting and calendar repositories are empty anonymous
 * implementations. The profile must carry the host's name, presenter PIN and meeting URL, with
 * calendar integration on. The interactor must also report the user's e-mail and a logged-in
 * state.
 */
package auth

import android.app.Application
import app.meeting.info.ProfileInteractor
import domain.CalendarApiRepository
import domain.MeetingApiRepository
import domain.interactors.AuthInteractor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest {
    @get:Rule
    val user = SignedInUser("ann@example.com", "Ann Example")

    @Test
    fun profileComesFromTheHostInfo() {
        val graph = user.graph
        val profile = ProfileInteractor(
            graph.authService,
            graph.accountProvider,
            object : MeetingApiRepository {},
            object : CalendarApiRepository {},
            AuthInteractor(graph.accountProvider, graph.authService)
        )
        // The sign-in's own requests are cleared, so the check below sees only what refreshInfo
        // sends.
        user.server.requests.clear()

        val info = runBlocking { profile.refreshInfo() }!!

        assertTrue(user.server.requests.contains("GET /api/host"))
        assertEquals("Ann Example", info.name)
        assertEquals("1234", info.presenterPIN)
        assertEquals(user.server.baseUrl.substringAfter("://") + "/annexample", info.meetingUrl)
        assertTrue(info.hasCalendarIntegration)
        assertEquals("ann@example.com", profile.getUserEmail())
        assertTrue(profile.isLoggedIn())
    }
}
