/*
 * Has attendee 1 dispatch a share-start message and a stop request over its socket, then reads the
 * events attendee 2 receives: toggle-content-init with type screenshare and action start, and
 * stop-screenshare with overriding true.
 */
package screenshare2

import collab.MeetingClients
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ScreenShareRequestsOverSignallingTest {

    private val clients = MeetingClients()

    @After
    fun tearDown() = clients.close()

    @Test
    fun sharerAnnouncesContentAndStops() {
        val sharer = clients.join("717171", 1, "host")
        val viewer = clients.join("717171", 2)
        val init = clients.nextEvent(viewer, "toggle-content-init")
        val stop = clients.nextEvent(viewer, "stop-screenshare")
        Thread.sleep(500)

        sharer.dispatchMessage(MessageScreenshareInit())
        // The true given here is what reaches attendee 2 as overriding.
        sharer.dispatchMessage(RequestScreenshareStop(true))

        val data = clients.await(init).jsonObject
        assertEquals("screenshare", data["type"]!!.jsonPrimitive.content)
        assertEquals("start", data["action"]!!.jsonPrimitive.content)
        assertEquals(true, clients.await(stop).jsonObject["overriding"]!!.jsonPrimitive.boolean)
    }
}
