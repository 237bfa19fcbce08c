/*
 * Owns one MeetingServer and the socket connections that test attendees use on it. join builds a
 * connection as the app does (appConnection), starts its session on an IO coroutine scope, and
 * blocks until the connection reports RUNNING. nextEvent starts listening for a node event in that
 * scope, and await blocks on the result. close tears things down in order: the app's meeting,
 * every RunningMeeting registered in meetings, the coroutines, and last the server.
 */
package collab

import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import connection.AttendantLoginInfo
import janus.socket.NamedEventFilter
import janus.socket.SocketConnectionImpl
import janus.socket.SocketEventCodec
import janus.socket.SocketMessageCodec
import janus.socket.SocketResponseCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonElement
import net.evvotec.logger.LoggerFactory
import net.valroza.NodeSocket
import net.valroza.WebSocketImpl
import stubs.server.meeting.MeetingServer

/** Clients of one meeting on the meeting server stand-in, wired as the app's socket factories wire them. */
class MeetingClients : AutoCloseable {
    /**
     * The server starts as the object is built, so nodeUrl can be used by every helper at once.
     */
    val server: MeetingServer = MeetingServer().start()
    /**
     * With SupervisorJob, one failing session does not cancel the others; all of them stop
     * together when close cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun join(meeting: String, attendee: Long, type: String = "attendee"): SocketConnectionImpl {
        val connection = server.appConnection()
        val info = NodeConnectionInfo(
            server.nodeUrl, meeting, type == "host", false,
            AttendantLoginInfo(attendee, null, "User $attendee", "u$attendee@example.org", null, type, "token", true, false)
        )
        // Launched rather than called, so this thread is free to wait on the connection state
        // below.
        scope.launch { connection.handleSession(info) }
        // Blocks up to 15 s (Flow.await); if RUNNING never comes, withTimeout throws and the test
        // fails.
        connection.connectionState.await { it == MeetingState.RUNNING }
        return connection
    }

    /** The payload of the next node event of that name the connection gets. */
    fun nextEvent(connection: SocketConnectionImpl, name: String): Deferred<JsonElement> =
        scope.async { connection.listenNodeEvent(JsonElement.serializer(), NamedEventFilter(name)).first() }

    /**
     * Blocks this thread up to 15 s. On timeout, only this wait is cancelled: the deferred keeps
     * running in the scope until close.
     */
    fun <T> await(deferred: Deferred<T>): T = runBlocking { withTimeout(15_000) { deferred.await() } }

    /** The other attendees' meetings (RunningMeeting). */
    val meetings = mutableListOf<RunningMeeting>()

    /** The app and the other attendees leave their meetings, then the server stops. */
    override fun close() {
        leaveApp()
        // Each RunningMeeting adds itself to meetings when it is built, so every attendee a test
        // made quits here, before the scope and the server go.
        meetings.forEach { it.session.quitMeeting(false) }
        // Cancels the join sessions and any nextEvent listener still waiting.
        scope.cancel()
        server.close()
    }
}

/** A meeting connection to this stand-in, wired as the app's socket factories (app.di3.ConnectionServiceFactory) wire it. */
fun MeetingServer.appConnection(): SocketConnectionImpl {
    // One client from trustingClient is shared by all three sockets below.
    val client = trustingClient()
    val nodeLogger = LoggerFactory.createLogger("SocketIo", "Node socket")
    val janusLogger = LoggerFactory.createLogger("JanusWebSocket", "Janus socket")
    // Three sockets on the one client: the node socket with the message codec, one web socket with
    // the response codec, and one with the event codec, each with its own logger.
    return SocketConnectionImpl(
        NodeSocket(Dispatchers.IO, client, nodeLogger, SocketMessageCodec(nodeLogger)),
        WebSocketImpl(Dispatchers.IO, client, janusLogger, SocketResponseCodec(janusLogger)),
        WebSocketImpl(Dispatchers.IO, client, LoggerFactory.createLogger("BelmeVanSocket", "BelmeVan socket"), SocketEventCodec())
    )
}

