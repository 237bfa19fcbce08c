package janus.notes

import collab.MeetingClients
import janus.notes.recipients.SetNotesRecipientsRequest
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import notes.NotesRecipient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class NotesRecipientsOverSignallingTest {

    private val clients = MeetingClients()

    @After
    fun tearDown() = clients.close()

    @Test
    fun hostSetsNotesRecipientsForTheMeeting() {
        val host = clients.join("515151", 1, "host")
        val guest = clients.join("515151", 2)
        val update = clients.nextEvent(guest, "set-notes-recipients")
        Thread.sleep(500)

        host.dispatchMessage(SetNotesRecipientsRequest(NotesRecipient.HOST_ONLY))

        assertEquals("hostOnly", clients.await(update).jsonObject["newValue"]!!.jsonPrimitive.content)
        assertEquals("client-event:set-notes-recipients:1", clients.server.awaitReceived("client-event:set-notes-recipients"))
    }
}
