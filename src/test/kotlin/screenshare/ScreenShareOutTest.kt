package screenshare

import android.app.Application
import android.content.Intent
import app.media.projection.MediaProjectionData
import app.network.SettingsManager2
import attendee.ContentState
import collab.MeetingClients
import collab.ShareManagers
import collab.await
import ib.ScreenShareOutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sharing the own screen: a screen capture given to the screen-share-out manager makes its
 * screen publisher (the second videoroom publisher); a primary share started while another
 * attendee's share runs asks the server to stop that share and goes on once the content is
 * reported stopped (it would end after 5 s without); stopping ends the publisher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenShareOutTest {

    @Test
    fun ownShareTakesOverARunningShareAndStops() {
        MeetingClients().use { clients ->
            val socket = clients.join("share-over", 1, "host")
            val other = clients.join("share-over", 2)
            val sharer = ShareManagers(socket)
            sharer.initPeers()
            val out = ScreenShareOutManager(socket, sharer.rtc)
            val list = sharer.list(out, SettingsManager2(socket, sharer.peers))
            sharer.screenShareIn.onParticipantsChanged(list)
            out.onParticipantsChanged(list)
            val stopAsked = clients.nextEvent(other, "stop-screenshare")
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                sharer.screenShareIn.onParticipantEvent(scope)
                out.onParticipantEvent(scope)
                Thread.sleep(500)
                val server = clients.server
                val toSharer = server.meeting("share-over").attendees.getValue(1L).client
                server.send(toSharer, "content-status", buildJsonObject { put("ownerID", "2"); put("state", "running"); put("type", "screenshare") })
                sharer.screenShareIn.observeParticipantsSnapshot().await { it?.status == ContentState.RUNNING }

                out.start(MediaProjectionData(Intent(), requirePrimary = true))
                clients.await(stopAsked)
                server.send(toSharer, "content-stopped", buildJsonObject { put("ownerID", "2") })

                Thread.sleep(6_000)
                assertTrue(runBlocking { out.observeParticipants().first() }.isNotEmpty())

                out.stopSharing()
                out.observeParticipants().await { it.isEmpty() }
            } finally {
                scope.cancel()
            }
        }
    }
}
