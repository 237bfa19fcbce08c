/*
 * Joins a meeting as attendant 3, wires a BelmeVanManager to its socket and an RtcCallManager,
 * starts it in a scope, then checks that the server receives the session's initiate message and a
 * custom event, each under a "belmevan:" name.
 */
package app.analytics.meeting

import am.webrtc.EglBase
import android.app.Application
import app.webrtc.RtcCallManager
import collab.MeetingClients
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import media.MediaManager
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Session telemetry: once in a meeting, the BelmeVan manager opens the session on the BelmeVan
 * socket the initial payload names, and custom events follow on it; the meeting server stand-in
 * takes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BelmeVanSessionTest {

    @Test
    fun sessionInfoAndEventsGoOverTheBelmeVanSocket() {
        MeetingClients().use { clients ->
            val socket = clients.join("belmevan-session", 3)
            val peers = RtcCallManager(RuntimeEnvironment.getApplication(), EglBase.create().eglBaseContext, "test")
            val belmeVan = BelmeVanManager(socket, peers)
            // The list handed to onParticipantsChanged includes belmeVan itself beside the media
            // and analytics managers.
            belmeVan.onParticipantsChanged(listOf(MediaManager(socket, peers), MeetingAnalyticsManager(socket), belmeVan))
            // On the IO dispatcher the manager works on other threads, so the checks wait through
            // awaitReceived rather than relying on call order.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                belmeVan.onParticipantEvent(scope)

                assertNotNull(clients.server.awaitReceived("belmevan:initiate connection"))
                // sendCustomEvent suspends, so runBlocking waits for it before the server is
                // checked.
                runBlocking { belmeVan.sendCustomEvent("video: grid") }
                assertNotNull(clients.server.awaitReceived("belmevan:video: grid"))
            } finally {
                scope.cancel()
            }
        }
    }
}
