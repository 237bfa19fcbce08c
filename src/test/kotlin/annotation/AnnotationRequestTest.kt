/*
 * Runs a sharer and a viewer in one test meeting: the sharer's screen-share-in manager and
 * AnnotationInManager get the managers' list and then a scope, the server reports the sharer's
 * share as running, and the viewer's request must come back as an offer naming both attendants.
 */
package annotation

import android.app.Application
import app.annotation.messages.MeetingAdminMessage
import collab.MeetingClients
import collab.ShareManagers
import ib.ScreenShareOutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Annotating over a shared screen: once the sharer's own share runs, its annotation-in manager
 * tells the viewers it takes annotations, and a viewer's sa-request-connection gets the offer of
 * the annotation data channel (sa-offer-created), through the meeting server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnnotationRequestTest {

    @Test
    fun viewerAsksTheSharerForAnAnnotationChannel() {
        MeetingClients().use { clients ->
            val sharerSocket = clients.join("annotate", 1, "host")
            val viewer = clients.join("annotate", 2)
            val sharer = ShareManagers(sharerSocket)
            sharer.initPeers()
            val annotationIn = AnnotationInManager(sharerSocket, sharer.rtc)
            // Both subscribers get this same list, which includes annotationIn itself.
            val list = sharer.list(ScreenShareOutManager(sharerSocket, sharer.rtc), AnnotationOutManager(sharerSocket, sharer.rtc), annotationIn)
            sharer.screenShareIn.onParticipantsChanged(list)
            annotationIn.onParticipantsChanged(list)
            // Both waits are registered before anything runs, so neither event can arrive before
            // it is awaited.
            val supports = clients.nextEvent(viewer, "sa-sharer-supports-annotation")
            val offer = clients.nextEvent(viewer, "sa-offer-created")
            // Unconfined: the managers' collectors subscribe in this thread, so they listen once onParticipantEvent returns,
            // and the listener for requests is up in the same turn as the content update that sends the support.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
            try {
                // The screen-share-in manager starts first, then the annotation-in manager, both
                // in the same scope.
                sharer.screenShareIn.onParticipantEvent(scope)
                annotationIn.onParticipantEvent(scope)

                // The server tells the sharer that its own share runs.
                val server = clients.server
                // The content-status goes to attendant 1's client and names it owner of a running
                // screenshare, which is what prompts the support event.
                server.send(
                    server.meeting("annotate").attendees.getValue(1L).client, "content-status",
                    buildJsonObject { put("ownerID", "1"); put("state", "running"); put("type", "screenshare") }
                )
                clients.await(supports)

                // A MeetingAdminMessage from attendant 2 is the viewer's request for a connection.
                viewer.dispatchMessage(MeetingAdminMessage(2L))
                val data = clients.await(offer).jsonObject
                // The offer must name the sharer as initiator and the viewer, and carry a
                // non-empty SDP.
                assertEquals(1L, data["initiatorAttendantId"]!!.jsonPrimitive.long)
                assertEquals(2L, data["viewerAttendantId"]!!.jsonPrimitive.long)
                assertTrue(data["offer"]!!.jsonObject["sdp"]!!.jsonPrimitive.content.isNotEmpty())
            } finally {
                // Cancelling in finally stops the collectors even when an assert fails, before use
                // closes the clients.
                scope.cancel()
            }
        }
    }
}
