/*
 * Joins a host and a viewer to one meeting, then starts the viewer's screen-share-in manager
 * listening for participant events. The server then sends the viewer the three content events in
 * order. After each send, the test waits on the manager's participants snapshot until the shared
 * content reaches the expected status. Along the way it checks the owner, the type, and that the
 * share is not the viewer's own.
 */
package screenshare

import android.app.Application
import attendee.Content
import attendee.ContentState
import attendee.ContentType
import collab.MeetingClients
import collab.ShareManagers
import collab.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Seeing another attendee's shared screen: the content events the meeting server sends a viewer
 * reach the screen-share-in manager's shared content (what the screen share screen shows), from
 * initiating through running to stopped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenShareInContentTest {

    @Test
    fun contentEventsOfAnotherAttendeesShareReachTheSharedContent() {
        MeetingClients().use { clients ->
            clients.join("share-in", 1, "host")
            val viewer = ShareManagers(clients.join("share-in", 2))
            val manager = viewer.screenShareIn
            // Hands the manager the viewer's current participant list before events start.
            manager.onParticipantsChanged(viewer.list())
            // SupervisorJob keeps one failing child from cancelling the scope; the scope is
            // cancelled in finally so the listener stops.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                manager.onParticipantEvent(scope)
                // The half-second pause gives the listener time to subscribe before the first
                // event is sent.
                Thread.sleep(500)
                val server = clients.server
                // The server's connection to attendee 2, the viewer, so that the events go only to
                // it.
                val toViewer = server.meeting("share-in").attendees.getValue(2L).client

                server.send(toViewer, "content-initiating", buildJsonObject { put("ownerID", "1"); put("type", "screenshare") })
                val initiating = manager.awaitContent { it?.status == ContentState.INITIATING }
                assertEquals("1", initiating.ownerId)
                // A type of screenshare arrives as SCREENSHARE_PRIMARY.
                assertEquals(ContentType.SCREENSHARE_PRIMARY, initiating.type)
                // isCurrentUser is false because the owner is attendee 1, not the viewer.
                assertFalse(initiating.isCurrentUser)

                server.send(toViewer, "content-status", buildJsonObject { put("ownerID", "1"); put("state", "running"); put("type", "screenshare") })
                // Only the status is awaited here; the owner and type were already checked.
                manager.awaitContent { it?.status == ContentState.RUNNING }

                server.send(toViewer, "content-stopped", buildJsonObject { put("ownerID", "1") })
                // content-stopped carries only the owner, and the content still reports ownerId 1.
                assertEquals("1", manager.awaitContent { it?.status == ContentState.STOPPED }.ownerId)
            } finally {
                scope.cancel()
            }
        }
    }

    /**
     * Waits on the snapshot until the predicate holds; the !! fails the test if await returns
     * null.
     */
    private fun ScreenshareInManager.awaitContent(predicate: (Content?) -> Boolean): Content =
        observeParticipantsSnapshot().await(predicate)!!
}
