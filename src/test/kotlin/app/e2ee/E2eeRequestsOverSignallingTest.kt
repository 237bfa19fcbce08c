package app.e2ee

import collab.MeetingClients
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class E2eeRequestsOverSignallingTest {

    private val clients = MeetingClients()

    @After
    fun tearDown() = clients.close()

    @Test
    fun hostEnablesEncryptionAndAttendeeComparesKeyHash() {
        val host = clients.join("616161", 1, "host")
        val guest = clients.join("616161", 2)
        val enabled = clients.nextEvent(guest, "enable-meeting-encryption")
        Thread.sleep(500)

        host.dispatchMessage(EnableMeetingEncryptionRequest("hash-1", "salt-1"))
        val payload = clients.await(enabled).toString()
        assert(payload.contains("hash-1") && payload.contains("salt-1")) { payload }

        guest.dispatchMessage(CompareCryptoKeyHashRequest("hash-1"))
        assertEquals("client-event:compare-meeting-crypto-key-hash:2", clients.server.awaitReceived("client-event:compare-meeting-crypto-key-hash"))
    }
}
