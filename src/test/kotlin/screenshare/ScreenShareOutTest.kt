package screenshare

import android.app.Application
import android.content.Intent
import app.media.projection.MediaProjectionData
import app.network.SettingsManager2
import collab.MeetingClients
import collab.ShareManagers
import ib.ScreenShareOutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sharing the own screen: a screen capture given to the screen-share-out manager makes its
 * screen publisher (the second videoroom publisher); another attendee taking over the share
 * (stop-screenshare from the server) ends it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenShareOutTest {

    @Test
    fun ownShareMakesAPublisherAndATakeOverEndsIt() {
        MeetingClients().use { clients ->
            val socket = clients.join("share-out", 1, "host")
            val sharer = ShareManagers(socket)
            sharer.initPeers()
            val out = ScreenShareOutManager(socket, sharer.rtc)
            val list = sharer.list(out, SettingsManager2(socket, sharer.peers))
            sharer.screenShareIn.onParticipantsChanged(list)
            out.onParticipantsChanged(list)
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                sharer.screenShareIn.onParticipantEvent(scope)
                out.onParticipantEvent(scope)
                Thread.sleep(500)

                out.start(MediaProjectionData(Intent(), requirePrimary = true))
                runBlocking { withTimeout(15_000) { out.observeParticipants().first { it.isNotEmpty() } } }

                clients.server.send(clients.server.meeting("share-out").attendees.getValue(1L).client, "stop-screenshare", JsonNull)
                runBlocking { withTimeout(15_000) { out.observeParticipants().first { it.isEmpty() } } }
            } finally {
                scope.cancel()
            }
        }
    }
}
