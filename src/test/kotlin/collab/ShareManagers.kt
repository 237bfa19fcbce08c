/*
 * Builds by hand one attendee's screen-share-in manager, and the few managers it reads next to it,
 * all on the same socket. The peer manager, the connection factory and the share manager are made
 * together with the object. initPeers has to wait until the node has sent its initial media
 * payload. list returns a manager list with the share manager in it, plus any extra managers the
 * test passes.
 */
package collab

import am.webrtc.EglBase
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.call.media.NetworkManagerConfig
import app.call.participants.ParticipantListener
import app.janus.listeners.RtcAudioManager
import app.media.peer.RtcConnectionFactory
import app.network.E2eeManager
import app.network.MeetingNetworkManager
import app.network2.BandwidthObserver
import app.network2.NetworkObserver
import app.network2.NetworkTypeObserver
import app.network2.SpeedTest
import app.webrtc.RtcCallManager
import attendee2.AttendeeManager
import janus.socket.SocketConnection
import media.MediaManager
import org.robolectric.RuntimeEnvironment
import screenshare.ScreenshareInManager

/**
 * One attendee's screen-share-in manager on its meeting socket, with the managers it reads from the
 * meeting's manager list (as the meeting component builds them from the same socket and factories).
 */
class ShareManagers(val socket: SocketConnection) {
    val context: Application = RuntimeEnvironment.getApplication()
    /**
     * One EGL context is made for each ShareManagers and shared through peers.
     */
    val peers = RtcCallManager(context, EglBase.create().eglBaseContext, "test")
    /**
     * rtc and the share manager both go through the same peers, so the configuration that
     * initPeers loads reaches both of them.
     */
    val rtc = RtcConnectionFactory(peers, socket)
    val screenShareIn = ScreenshareInManager(socket, rtc)

    /** The peer factory takes the meeting's configuration once the node sent the initial payload. */
    fun initPeers() {
        // Blocks up to 15 s for the first non-null media payload; the !! only satisfies the type,
        // since await returns a value that passed the check.
        val payload = socket.mediaFlow.await { it != null }!!
        // sessionFlow is read directly, not awaited, so it has to be set by the time the payload
        // has come; if it is null, the !! throws.
        peers.initializeConfig(1L, socket.sessionFlow.value!!, payload)
    }

    /**
     * Set after the fields above; only list uses it, and each call to list builds new network
     * observers on it.
     */
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The meeting's manager list as far as these managers read it, plus [more]. */
    fun list(vararg more: ParticipantListener): List<ParticipantListener> = listOf(
        E2eeManager(socket, peers), MediaManager(socket, peers), RtcAudioManager(socket, rtc),
        MeetingNetworkManager(socket, NetworkObserver(NetworkTypeObserver(cm), BandwidthObserver(cm)), SpeedTest(), NetworkManagerConfig(1000, 1000, 10, 15, 15)),
        AttendeeManager(socket, peers), screenShareIn
    ) + more
}
