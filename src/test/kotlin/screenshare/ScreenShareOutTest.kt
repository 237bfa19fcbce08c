/*
 * Both tests wire the real share code to the MeetingClients server and drive it with server
 * messages or app calls. The first builds the sharer's incoming and outgoing managers on one
 * participant list and reads the outgoing manager's participants flow. The second starts the whole
 * app and finds the share's controls among the windows Robolectric records. Each test cancels its
 * scope or leaves the app in finally, even when an assertion fails.
 */
package screenshare

import collab.tap
import android.app.Application
import android.content.Intent
import android.content.Context
import android.view.View
import android.view.WindowManager
import app.meeting.di.MeetingDependencyHolder
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.waitOnMain
import collab.waitOnMeetingMedia
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl
import start.ShadowMeetingAppStart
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
 * reported stopped (it would end after 5 s without); stopping ends the publisher. In the app, the
 * share's controls over other apps stop it.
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
            // Both managers get this same list, built with the outgoing manager and a
            // SettingsManager2 on the sharer's socket.
            val list = sharer.list(out, SettingsManager2(socket, sharer.peers))
            sharer.screenShareIn.onParticipantsChanged(list)
            out.onParticipantsChanged(list)
            // Asked for before start, so the stop request that start causes for attendee 2 is
            // caught and can be awaited below.
            val stopAsked = clients.nextEvent(other, "stop-screenshare")
            // SupervisorJob keeps one failing collector from cancelling the other; the scope is
            // cancelled in finally.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                sharer.screenShareIn.onParticipantEvent(scope)
                out.onParticipantEvent(scope)
                // Gives both collectors started in this scope time to begin before the server
                // sends the content status.
                Thread.sleep(500)
                val server = clients.server
                val toSharer = server.meeting("share-over").attendees.getValue(1L).client
                server.send(toSharer, "content-status", buildJsonObject { put("ownerID", "2"); put("state", "running"); put("type", "screenshare") })
                // Waits until the incoming manager reports attendee 2's share as RUNNING, so the
                // start below finds a running share to take over.
                sharer.screenShareIn.observeParticipantsSnapshot().await { it?.status == ContentState.RUNNING }

                out.start(MediaProjectionData(Intent(), requirePrimary = true))
                clients.await(stopAsked)
                server.send(toSharer, "content-stopped", buildJsonObject { put("ownerID", "2") })

                // 6 s is longer than the 5 s after which the share would end without the stopped
                // report, so a non-empty list here shows that it went on because of
                // content-stopped.
                Thread.sleep(6_000)
                assertTrue(runBlocking { out.observeParticipants().first() }.isNotEmpty())

                out.stopSharing()
                out.observeParticipants().await { it.isEmpty() }
            } finally {
                scope.cancel()
            }
        }
    }

    /** In the app, while its own screen is shared in the background, the controls over other apps stop the share. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
    fun theShareControlsOverOtherAppsStopTheOwnShare() {
        MeetingClients().use { clients ->
            val service = clients.joinApp("123456789", "7", "Ann", type = "host")
            val meeting = MeetingDependencyHolder.getInstance()!!.meetingViewModel()
            // The empty observer keeps the LiveData active so its value stays current while no
            // screen observes it; it is read as the sharing state below.
            val sharing = meeting.getWaitingRoomState().apply { observeForever {} }
            try {
                // The share starts once the meeting holds its security settings (getChatMessages; asked for once the audio bridge
                // is up): the stand-in's allow no screen share, so a share started before they come in is stopped by them.
                val security = meeting.getChatMessages().apply { observeForever {} }
                waitOnMeetingMedia { security.value != null }
                runBlocking { meeting.handleScreenShareResult(Intent(), true) }
                waitOnMeetingMedia { sharing.value == true }
                // With the service unbound, as when the app goes to the background, the controls
                // are added as windows; idleMain runs the queued main-thread work so that they are
                // there before the search.
                service.onUnbind(Intent())
                idleMain()
                // Robolectric's shadow of the service's WindowManager lists every view added to
                // it.
                val windows = shadowOf(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl
                // single() fails unless exactly one window holds a turn_off view; tapping that
                // view stops the share.
                windows.views.mapNotNull { it.findViewById<View>(R.id.turn_off) }.single().tap()
                // The share ends, and with it its controls and annotation layer; no join request is answered.
                waitOnMain { sharing.value == false && windows.views.isEmpty() }
                assertTrue(clients.server.received.none { it.startsWith("client-event:join-requests") })
            } finally {
                leaveApp()
            }
        }
    }
}
