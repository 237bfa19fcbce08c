/*
 * Builds one more attendee's meeting on the MeetingServer without the app's dependency graph. It
 * makes a socket connection, wires the factories by hand into a list of meeting managers, builds a
 * SessionManager over that list, and joins. All of this happens in the constructor, which also
 * registers with MeetingClients, so close() quits the meeting, and by default blocks until the
 * connection is RUNNING. The await helpers then block the test thread on later stages of the
 * meeting, reading state from the managers that manager() finds by type.
 */
package collab

import android.content.Context
import app.call.media.NetworkManagerConfig
import app.call.media.NodeConnectionInfo
import app.call.participants.ParticipantListener
import app.chat.continuations.ChatManager
import app.di3.ConnectionMonitorFactory
import app.di3.ConnectionProvider
import app.di3.ConnectionServiceFactory
import app.di3.ConnectivityFactory
import app.di3.EglBaseFactory
import app.di3.AudioSocketProvider
import app.di3.NetworkServiceFactory
import app.di3.NetworkStatsFactory
import app.di3.SocketListFactory
import app.di3.SocketServiceFactory
import app.janus.connection.MeetingState
import app.janus.meeting.SessionManager
import app.network.SettingsManagerApi
import app.network2.NetworkObserver
import app.util.reflect.ClassBridge
import connection.AttendantLoginInfo
import factories.IndexedProvider3
import janus.socket.SocketConnectionImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import javax.inject.Provider

/**
 * One attendee's running meeting on the meeting server stand-in: the socket connection, every
 * meeting manager built by the same factories and in the same list as the meeting component
 * (MeetingComponentImpl) builds them, and the session manager that starts them and joins.
 */
@Suppress("UNCHECKED_CAST")
class RunningMeeting(
    private val clients: MeetingClients, context: Context, meeting: String, private val attendee: Long, type: String = "attendee",
    /** False for an attendee the node keeps in the lobby. */
    awaitRunning: Boolean = true
) {
    /**
     * Each attendee gets a new connection, built as the app builds one; every manager and the
     * session share it.
     */
    val connection: SocketConnectionImpl
    /**
     * manager() returns the first match in this list, so if two managers share a type, the earlier
     * one wins.
     */
    val managers: List<ParticipantListener>
    val session: SessionManager

    init {
        connection = clients.server.appConnection()
        // The one bridge is handed to every factory below, so they all build through the same
        // instance.
        val bridge = ClassBridge(6)
        // Wraps a builder so that every get() returns the same value, built on first use; this way
        // the shared EGL, peer, RTC and network objects are made once for all the managers.
        fun <T> once(value: () -> T): Provider<T> = lazy(value).let { lazyValue -> Provider { lazyValue.value } }
        // Each get() gives back the connection made above, so nothing is built here.
        val socket = Provider<janus.socket.SocketConnection> { connection }
        val eglBase = once { EglBaseFactory<Any>(bridge, 0).get() }
        val peerFactory = once { ConnectionServiceFactory<Any>(bridge, Provider { context }, eglBase, 6).get() }
        val rtcFactory = once { SocketServiceFactory<Any>(bridge, socket, peerFactory, 7).get() }
        val connectivity = once { ConnectivityFactory<Any>(bridge, Provider { context }, 0).get() }
        val networkObserver = once {
            SocketServiceFactory<Any>(bridge, SocketListFactory<Any>(bridge, connectivity, 0), NetworkStatsFactory<Any>(bridge, connectivity, 1), 5).get()
        }
        // Made once and shared by the audio provider and the connection monitor below.
        val networkConfig = once { IndexedProvider3<Any>(bridge, 0).get() }
        // Every factory is asked for its product right here, and each product is cast to
        // ParticipantListener; a product of another type makes the constructor fail with a
        // ClassCastException.
        managers = listOf(
            ConnectionServiceFactory<ParticipantListener>(bridge, socket, peerFactory, 3),
            SocketServiceFactory(bridge, socket, rtcFactory, 1),
            ConnectionServiceFactory(bridge, socket, rtcFactory, 5),
            SocketServiceFactory(bridge, socket, rtcFactory, 4),
            NetworkServiceFactory(bridge, socket, rtcFactory, 1),
            SocketServiceFactory(bridge, socket, rtcFactory, 6),
            SocketServiceFactory(bridge, socket, rtcFactory, 0),
            ConnectionServiceFactory(bridge, socket, rtcFactory, 0),
            NetworkServiceFactory(bridge, socket, peerFactory, 3),
            SocketServiceFactory(bridge, socket, peerFactory, 2),
            AudioSocketProvider(bridge, socket, peerFactory, networkConfig, 1),
            SocketListFactory(bridge, socket, 1),
            NetworkServiceFactory(bridge, socket, peerFactory, 0),
            ConnectivityFactory(bridge, socket, 2),
            ConnectivityFactory(bridge, socket, 4),
            NetworkStatsFactory(bridge, socket, 0),
            ConnectivityFactory(bridge, socket, 1),
            SocketServiceFactory(bridge, socket, peerFactory, 3),
            ConnectivityFactory(bridge, socket, 3),
            ConnectionMonitorFactory(bridge, socket, IndexedProvider3(bridge, 1), networkObserver as Provider<NetworkObserver>, networkConfig as Provider<NetworkManagerConfig>),
            NetworkServiceFactory(bridge, socket, peerFactory, 2),
        ).map { it.get() as ParticipantListener }
        // The session gets the finished list through a provider and runs its work on
        // Dispatchers.IO.
        session = ConnectionProvider<SessionManager>(bridge, Provider { Dispatchers.IO }, socket, Provider { managers }, 0).get()
        // The host flag is true only when type is host; the login's display name is made from the
        // attendee number, so attendee 9 shows as User 9.
        session.joinMeeting(
            NodeConnectionInfo(
                clients.server.nodeUrl, meeting, type == "host", false,
                AttendantLoginInfo(attendee, null, "User $attendee", "u$attendee@example.org", null, type, "token", true, false)
            )
        )
        // Registered before the wait below, so close() still quits this meeting if that wait times
        // out.
        clients.meetings += this
        // An attendee the node keeps in the lobby never reaches RUNNING here, so it passes false
        // and can call awaitRunning after it is admitted.
        if (awaitRunning) awaitRunning()
    }

    fun awaitRunning() {
        // Throws after 15 s (Flow.await) if the state never becomes RUNNING.
        connection.connectionState.await { it == MeetingState.RUNNING }
    }

    /**
     * Waits for the audio bridge (the node's fs-connection-complete once the SIP audio call is answered): a media
     * step on the stand-ins' threads, given 30 s as waitOnMeetingMedia gives them. The meeting takes the bridge up
     * on its own threads after that (a camera turned on before its connection-lost watcher has is switched off);
     * it asks for its security settings then, and their answer is waited for too: the stand-in's allow no screen
     * share, so a share started before they come in is stopped by them.
     */
    fun awaitAudioBridge() {
        // first { it } takes the first true freeSwitchState; if none comes within 30 s, the
        // timeout exception leaves runBlocking and the test fails.
        runBlocking { withTimeout(30_000) { manager<media.MediaManager>().freeSwitchState.first { it } } }
        // This second wait has its own 15 s bound, counted from the moment the bridge came up.
        manager<SettingsManagerApi>().meetingSecuritySettings.await { it != null }
    }

    /**
     * Waits until the meeting's chat history has loaded: it is asked for once the meeting's settings
     * allow chat (after the audio bridge) and replaces the chat, so a message that crosses it can be
     * dropped or shown twice.
     */
    fun awaitChatHistory() {
        // The test waits up to 30 s for the server to receive the history request first, so the
        // loading flag read below belongs to this load and not to the state before the history was
        // asked for.
        clients.server.awaitReceived("client-event:chat-history:$attendee", 30_000)
        // Ends at the first false loading value, within 15 s.
        manager<ChatManager>().getLoading().await { !it }
    }

    /** The meeting's manager of that type, as the other managers look it up. */
    inline fun <reified T> manager(): T = managers.first { it is T } as T

}
