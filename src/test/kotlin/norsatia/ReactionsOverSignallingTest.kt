package norsatia

import collab.MeetingClients
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Emoji reactions and the host's lower-hand go from one attendee's connection through the meeting
 * server stand-in to the other attendees of the meeting.
 */
class ReactionsOverSignallingTest {

    private val clients = MeetingClients()

    @After
    fun tearDown() = clients.close()

    @Test
    fun reactionAndHostLowerHandReachTheOtherAttendee() {
        val host = clients.join("424242", 1, "host")
        val guest = clients.join("424242", 2)
        val reaction = clients.nextEvent(guest, "attendee-reaction-updated")
        val lowered = clients.nextEvent(host, "host-lower-hand")
        Thread.sleep(500)

        host.dispatchMessage(MessageEmoji("clap"))
        guest.dispatchMessage(MessageLowerHand(2L))

        assertEquals("clap", clients.await(reaction).jsonObject["reaction"]!!.jsonPrimitive.content)
        assertEquals(2L, clients.await(lowered).jsonObject["attendantId"]!!.jsonPrimitive.long)
    }
}
