package norsatia

import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import connection.AttendantLoginInfo
import janus.socket.NamedEventFilter
import janus.socket.SocketConnectionImpl
import janus.socket.SocketEventCodec
import janus.socket.SocketMessageCodec
import janus.socket.SocketResponseCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import net.evvotec.logger.LoggerFactory
import net.valroza.NodeSocket
import net.valroza.WebSocketImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import stubs.server.meeting.MeetingServer

/**
 * Emoji reactions and the host's lower-hand go from one attendee's connection through the meeting
 * server stand-in to the other attendees of the meeting.
 */
class ReactionsOverSignallingTest {

    private lateinit var server: MeetingServer
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun setUp() {
        server = MeetingServer().start()
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    private fun joined(meeting: String, attendee: Long, type: String): SocketConnectionImpl {
        val client = server.trustingClient()
        val nodeLogger = LoggerFactory.createLogger("SocketIo", "Node socket")
        val janusLogger = LoggerFactory.createLogger("JanusWebSocket", "Janus socket")
        val connection = SocketConnectionImpl(
            NodeSocket(Dispatchers.IO, client, nodeLogger, SocketMessageCodec(nodeLogger)),
            WebSocketImpl(Dispatchers.IO, client, janusLogger, SocketResponseCodec(janusLogger)),
            WebSocketImpl(Dispatchers.IO, client, LoggerFactory.createLogger("BelmeVanSocket", "BelmeVan socket"), SocketEventCodec())
        )
        val info = NodeConnectionInfo(
            server.nodeUrl, meeting, type == "host", false,
            AttendantLoginInfo(attendee, null, "User $attendee", "u$attendee@example.org", null, type, "token", true, false)
        )
        scope.launch { connection.handleSession(info) }
        runBlocking { withTimeout(15_000) { connection.connectionState.first { it == MeetingState.RUNNING } } }
        return connection
    }

    @Test
    fun reactionAndHostLowerHandReachTheOtherAttendee() {
        val host = joined("424242", 1, "host")
        val guest = joined("424242", 2, "attendee")

        val reaction = scope.async {
            guest.listenNodeEvent(JsonElement.serializer(), NamedEventFilter("attendee-reaction-updated")).first()
        }
        val lowered = scope.async {
            host.listenNodeEvent(JsonElement.serializer(), NamedEventFilter("host-lower-hand")).first()
        }
        Thread.sleep(500)

        host.dispatchMessage(MessageEmoji("clap"))
        guest.dispatchMessage(MessageLowerHand(2L))

        runBlocking {
            withTimeout(15_000) {
                assertEquals("clap", reaction.await().jsonObject["reaction"]!!.jsonPrimitive.content)
                assertEquals(2L, lowered.await().jsonObject["attendantId"]!!.jsonPrimitive.long)
            }
        }
    }
}
