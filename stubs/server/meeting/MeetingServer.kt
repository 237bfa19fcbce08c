// Stand-in for the meeting server (test scope): a small working replacement on this machine for the
// node (Socket.IO, served by netty-socketio) and the Janus-style signalling WebSocket (wss, served by
// Netty with a certificate made at start). It keeps meetings, attendees, the lobby, the notes' recipients, Janus
// sessions and handles, answers create/attach/message/trickle/keepalive/detach/destroy and relays
// client events between the clients of one meeting; it takes the BelmeVan telemetry socket's events. Handles of type "videoroom" get a video room's
// answers: each meeting has a room (id = the conferenceUUID of its initial payload) that keeps its
// publishers by feed id and its subscribers; offers are answered with SDP made from their sections.
// A test can give the rooms a PIN (sent in the initial payload): a join without it is refused.
// An attendee's SIP audio call, once answered, makes the node send it fs-connection-complete.
// Attendees' connectivity (socket, ICE as each client reports it, FS once its call is answered) is
// kept and told to the meeting as the "connectivity" property. Asked for firebase-info, it names
// where the meeting's notes are kept. A new title is told to every attendee, the sender too. Its recording (toggle-recording) is told to the attendees and
// given to one who asks (query-recording-status).
// A feed's video going on or off reaches the meeting as "video-updated"; slowLink sends Janus's slowlink event.
// Media is not relayed.
package stubs.server.meeting

import com.corundumstudio.socketio.AckRequest
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.Transport
import com.corundumstudio.socketio.listener.MultiTypeEventListener
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler
import io.netty.handler.ssl.SslHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class MeetingServer(
    /** Host name the servers listen on and the certificate is made for. */
    val host: String = "localhost",
    /** A Janus session without a keepalive for this long gets a "timeout" event and is dropped. */
    var sessionTimeoutMillis: Long = 60_000,
) : Closeable {

    class Attendee(
        val id: Long,
        val name: String,
        val isHost: Boolean,
        val client: SocketIOClient,
        val email: String = "",
        val isTrusted: Boolean = false,
    ) {
        /** False while the attendee's feed in the meeting's video room sends video. */
        @Volatile var videoMuted = true
        /** Its connectivity as the node keeps it: ICE as the client reports it, FS once its audio call is answered. */
        @Volatile var iceState: String? = null
        @Volatile var fsState: String? = null
    }

    class Meeting(val code: String) {
        @Volatile var locked = false
        @Volatile var allowJoinRequests = true
        @Volatile var maxAttendees = Int.MAX_VALUE
        @Volatile var ended = false
        @Volatile var title: String? = null
        @Volatile var recording = false
        /** The host's key hash and salt while end-to-end encryption is on. */
        @Volatile var cryptoKeyHash: String? = null
        @Volatile var cryptoKeySalt: String? = null
        val chat = java.util.concurrent.CopyOnWriteArrayList<JsonObject>()
        val raisedHands = java.util.concurrent.CopyOnWriteArraySet<Long>()
        /** The host's security settings (what attendees may do), as it last sent them. */
        @Volatile var securitySettings: JsonElement = JsonObject(emptyMap())
        /** The notes' recipients as set-notes-recipients last set them ("all", "hostOnly"); null until then. */
        @Volatile var notesRecipients: JsonElement? = null
        val attendees = ConcurrentHashMap<Long, Attendee>()
        val lobby = ConcurrentHashMap<Long, Attendee>()
    }

    class Handle(val id: Long, val plugin: String?, val type: String?) {
        /** The video room this handle joined, as a publisher ([publisher]) or as a subscriber of [feed]. */
        @Volatile var room: VideoRoom? = null
        @Volatile var publisher: Publisher? = null
        @Volatile var feed: Long? = null
        /** The simulcast layers a subscriber last asked for ("substream", "temporal"); null until it configured them. */
        @Volatile var substream: Long? = null
        @Volatile var temporal: Long? = null
    }

    class Publisher(val id: Long, val display: String, val handleId: Long) {
        @Volatile var audio = true
        @Volatile var video = true
        @Volatile var bitrate: Long? = null
        @Volatile var videoCodec: String? = null
        /** The publisher's last offer; null until it published media. */
        @Volatile var sdp: String? = null
    }

    class VideoRoom(val id: Long) {
        /** By feed id. */
        val publishers = ConcurrentHashMap<Long, Publisher>()
        /** Subscriber handle id to the feed it receives. */
        val subscribers = ConcurrentHashMap<Long, Long>()
    }

    class JanusSession(val id: Long, val socket: Channel) {
        @Volatile var lastSeen = System.currentTimeMillis()
        val handles = ConcurrentHashMap<Long, Handle>()
    }

    private val json = Json { ignoreUnknownKeys = true }
    private val ids = AtomicLong(System.nanoTime() and 0xFFFFFFFL)

    /** How many of the next Janus "create" requests are refused, as an overloaded Janus refuses them. */
    val refusedCreates = java.util.concurrent.atomic.AtomicInteger(0)

    /** How many of the next subscribers' "configure" requests the video room refuses (an error event). */
    val refusedConfigures = java.util.concurrent.atomic.AtomicInteger(0)

    /** How long the video room takes to answer a publisher's join (as a loaded Janus); the join itself is taken at once. */
    @Volatile var publisherJoinDelayMillis = 0L

    /** The video rooms' PIN, given in the initial payload (sfuPayload.videoRoomPin); a join with another pin is refused. Null: no PIN. */
    @Volatile var videoRoomPin: String? = null

    val meetings = ConcurrentHashMap<String, Meeting>()
    val sessions = ConcurrentHashMap<Long, JanusSession>()
    val rooms = ConcurrentHashMap<Long, VideoRoom>()

    /** What the server received, in order, as short texts ("authenticate:<meeting>:<attendee>", "janus:create", "plugin:<handle type>:<request>[:<jsep type>]", ...). */
    val received = LinkedBlockingQueue<String>()

    /** One certificate a run (kept in a system property across test sandboxes): the JVM reads its default trust store once. */
    private val certificate = System.getProperty("meeting.server.certificate")?.let { HeldCertificate.decode(it) }
        ?: HeldCertificate.Builder().addSubjectAlternativeName(host).build()
            .also { System.setProperty("meeting.server.certificate", it.certificatePem() + it.privateKeyPkcs8Pem()) }
    private val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()

    /** Trusts the certificate made at start; a run's OkHttpClient gets it through [trustingClient]. */
    val clientCertificates: HandshakeCertificates =
        HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()

    fun trustingClient(base: OkHttpClient = OkHttpClient()): OkHttpClient = base.newBuilder()
        .sslSocketFactory(clientCertificates.sslSocketFactory(), clientCertificates.trustManager)
        .build()

    private val nodePort = ServerSocket(0).use { it.localPort }
    private val node = SocketIOServer(Configuration().apply {
        hostname = host
        port = nodePort
        // Long polling only: a client's event sent while its transport is being upgraded to a
        // WebSocket could be lost between the Socket.IO client and this server (a join's
        // authenticate was, and the join hung). A ping every 5 s ends each poll before an
        // OkHttp client's 10 s read timeout would.
        setTransports(Transport.POLLING)
        pingInterval = 5_000
        // One worker thread: a poll's POST is answered before its packets are handled, so the
        // client's next POST (its close, after the events it sent last) could be handled first on
        // another thread, and the events were then dropped as from a disconnected client.
        workerThreads = 1
    })
    // Janus's socket is served by Netty as the node is: Java-WebSocket's wss server now and then held a frame back, in
    // either direction, until the connection's next frame (a SIP register's answers reached the app 10 s late).
    private val janusLoop = NioEventLoopGroup(1)
    private lateinit var janus: Channel
    private val timer = Executors.newSingleThreadScheduledExecutor()

    val nodeUrl: String get() = "http://$host:$nodePort"
    val janusUrl: String get() = "wss://$host:${(janus.localAddress() as InetSocketAddress).port}"

    fun start(): MeetingServer {
        node.addMultiTypeEventListener("authenticate", MultiTypeEventListener { client, args, _ ->
            onAuthenticate(client, args.get<Any?>(0)?.toString() ?: "", toJson(args.get<Any?>(1)))
        }, Any::class.java, Any::class.java)
        node.addMultiTypeEventListener("client-event", MultiTypeEventListener { client, args, ack ->
            onClientEvent(client, args.get<Any?>(0)?.toString() ?: "", if (args.size() > 1) toJson(args.get<Any?>(1)) else JsonNull, ack)
        }, Any::class.java, Any::class.java)
        node.addMultiTypeEventListener("client-end", MultiTypeEventListener { client, args, _ ->
            onClientEnd(client, toJson(args.get<Any?>(args.size() - 1)))
        }, Any::class.java, Any::class.java)
        node.addDisconnectListener { client -> forget(client) }
        node.start()
        janus = ServerBootstrap().group(janusLoop).channel(NioServerSocketChannel::class.java)
            .childHandler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    ch.pipeline().addLast(
                        SslHandler(serverCertificates.sslContext().createSSLEngine().apply { useClientMode = false }),
                        HttpServerCodec(), HttpObjectAggregator(1 shl 16),
                        // Every path (the BelmeVan socket's is "/8188"), with Janus's subprotocol.
                        WebSocketServerProtocolHandler("/", "janus-protocol", false, 1 shl 20, false, true),
                        object : SimpleChannelInboundHandler<TextWebSocketFrame>() {
                            override fun channelRead0(ctx: ChannelHandlerContext, frame: TextWebSocketFrame) = onJanusText(ctx.channel(), frame.text())
                        })
                }
            }).bind(host, 0).sync().channel()
        timer.scheduleWithFixedDelay({ expireSessions() }, 500, 500, TimeUnit.MILLISECONDS)
        return this
    }

    override fun close() {
        timer.shutdownNow()
        runCatching { janusLoop.shutdownGracefully(0, 1, TimeUnit.SECONDS).sync() }
        runCatching { node.stop() }
    }

    fun meeting(code: String): Meeting = meetings.getOrPut(code) {
        rooms.putIfAbsent(videoRoomId(code), VideoRoom(videoRoomId(code)))
        Meeting(code)
    }

    /** The video room of a meeting: the conferenceUUID its initial payload names. */
    fun videoRoomId(code: String): Long = code.hashCode().toLong()

    /**
     * Takes the first received entry that starts with [prefix], waiting for it; null after
     * [timeoutMillis]. Other entries stay: the node and Janus links deliver in no common order.
     */
    fun awaitReceived(prefix: String, timeoutMillis: Long = 10_000): String? {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            received.firstOrNull { it.startsWith(prefix) }?.let { if (received.remove(it)) return it }
            if (System.currentTimeMillis() >= end) return null
            Thread.sleep(20)
        }
    }

    // ---- node (Socket.IO) ----

    private fun onAuthenticate(client: SocketIOClient, code: String, info: JsonElement) {
        val login = info as? JsonObject ?: JsonObject(emptyMap())
        val id = login["attendantId"]?.jsonPrimitive?.longOrNull ?: 0L
        val name = login["screenName"]?.jsonPrimitive?.content ?: ""
        val isHost = login["attendeeType"]?.jsonPrimitive?.content == "host"
        val email = login["email"]?.jsonPrimitive?.content ?: ""
        val trusted = login["isTrusted"]?.jsonPrimitive?.content == "true"
        received.add("authenticate:$code:$id")
        val meeting = meeting(code)
        client.set("meeting", code)
        client.set("attendee", id)
        val existing = meeting.attendees[id]
        when {
            meeting.ended -> send(client, "session-completed", JsonNull)
            existing != null && existing.client.sessionId != client.sessionId && node.getClient(existing.client.sessionId) != null ->
                send(client, "user-already-exists", JsonNull)
            existing == null && meeting.attendees.size >= meeting.maxAttendees -> send(client, "meeting-full", JsonNull)
            meeting.locked && !isHost -> {
                if (meeting.allowJoinRequests) meeting.lobby[id] = Attendee(id, name, false, client, email, trusted)
                send(client, "meeting-locked-v2", buildJsonObject {
                    put("hostDisplayName", meeting.attendees.values.firstOrNull { it.isHost }?.name ?: "")
                    put("allowJoinRequests", meeting.allowJoinRequests)
                })
                // The host reads a join request as attendee.AttendeeJoinRequest.
                if (meeting.allowJoinRequests) relay(meeting, id, "join-request", buildJsonObject {
                    put("id", id.toString())
                    put("emailAddress", email)
                    put("attendeeName", name)
                    put("isTrusted", trusted)
                })
            }
            else -> admit(meeting, Attendee(id, name, isHost, client, email, trusted))
        }
    }

    private fun admit(meeting: Meeting, attendee: Attendee) {
        meeting.lobby.remove(attendee.id)
        val wasAlone = meeting.attendees.size == 1
        meeting.attendees[attendee.id] = attendee
        send(attendee.client, "meeting-state", JsonPrimitive("running"))
        if (wasAlone) relay(meeting, attendee.id, "reset-only-one-web-attendee", JsonNull)
        relay(meeting, attendee.id, "add-attendee", attendant(attendee))
    }

    /** An attendee as the node describes one in the attendee list and its add/remove events. */
    private fun attendant(attendee: Attendee) = buildJsonObject {
        put("attendantId", attendee.id.toString())
        put("screenName", attendee.name)
        put("email", attendee.email)
        put("attendeeType", if (attendee.isHost) "host" else "attendee")
        put("supportsMeetingPrivateChat", true)
        put("isSelfMuted", false)
        put("isVideoMuted", attendee.videoMuted)
        putJsonObject("devicePermissions") {}
        put("connectivity", connectivity(attendee))
    }

    private fun connectivity(attendee: Attendee) = buildJsonObject {
        put("socketState", "connected")
        put("iceConnectionState", attendee.iceState)
        put("fsState", attendee.fsState)
    }

    /** Everyone in the meeting hears an attendee's new connectivity as its "connectivity" property. */
    private fun connectivityUpdated(meeting: Meeting, attendee: Attendee) {
        meeting.attendees.values.forEach {
            send(it.client, "attendee-partial-property", buildJsonObject {
                put("attendantId", attendee.id.toString())
                put("screenName", attendee.name)
                put("propName", "connectivity")
                put("propValue", connectivity(attendee))
            })
        }
    }

    private fun result(ok: Boolean) = buildJsonObject { put("result", ok) }

    /** The meeting's recording-status: whether it records now; every meeting here allows recording. */
    private fun recordingStatus(meeting: Meeting) = buildJsonObject {
        put("isRecording", meeting.recording)
        put("hasRecording", true)
    }

    private fun onClientEvent(client: SocketIOClient, message: String, data: JsonElement, ack: AckRequest) {
        val code = client.get<String>("meeting")
        val id = client.get<Long>("attendee")
        received.add("client-event:$message:$id")
        val meeting = code?.let { meetings[it] } ?: return
        when (message) {
            "initial-payload" -> if (ack.isAckRequested) ack.sendAckData(toPlain(initialPayload(meeting)))
            "end-meeting" -> {
                meeting.ended = true
                meeting.attendees.values.filter { it.id != id }.forEach {
                    send(it.client, "meeting-state", JsonPrimitive("ending"))
                }
            }
            // The host's answers carry the requests as it got them (id = the attendee's id); the
            // other hosts hear of them, so the request leaves their lists too.
            "join-requests-accepted", "join-request-accepted" -> {
                requestIds(data).forEach { admit(code, it) }
                relayToHosts(meeting, id, message, data)
            }
            "join-requests-declined", "join-request-declined" -> {
                requestIds(data).forEach { decline(code, it) }
                relayToHosts(meeting, id, message, data)
            }
            "attendee-reaction-updated" -> relay(meeting, id, "attendee-partial-property", buildJsonObject {
                put("attendantId", id.toString())
                put("screenName", meeting.attendees[id]?.name)
                put("propName", "currentReaction")
                put("propValue", (data as? JsonObject)?.get("reaction") ?: JsonNull)
            })
            "raise-hand", "lower-hand", "host-lower-hand" -> {
                when (message) {
                    "raise-hand" -> meeting.raisedHands.add(id)
                    "lower-hand" -> meeting.raisedHands.remove(id)
                    else -> (data as? JsonObject)?.get("attendantId")?.jsonPrimitive?.longOrNull?.let { meeting.raisedHands.remove(it) }
                }
                meeting.attendees.values.forEach {
                    send(it.client, "raised-hands-updated", buildJsonObject {
                        putJsonArray("raisedHands") { meeting.raisedHands.forEach { hand -> add(JsonPrimitive(hand)) } }
                    })
                }
            }
            "attendee-connectivity-updated" -> meeting.attendees[id]?.let {
                it.iceState = (data as? JsonObject)?.text("iceConnectionState")
                connectivityUpdated(meeting, it)
            }
            // Where the meeting's notes are kept (the notes page stores them under this path).
            "firebase-info" -> send(client, "firebase-info", buildJsonObject { put("path", "meetings/$code/notes") })
            // Every attendee is told the notes' recipients, the sender too: its own panel shows them from this.
            "set-notes-recipients" -> {
                meeting.notesRecipients = (data as? JsonObject)?.get("newValue")
                relay(meeting, null, "notes-recipients-updated", buildJsonObject {
                    put("newValue", meeting.notesRecipients ?: JsonNull)
                    put("attendantId", id.toString())
                })
            }
            "set-attendee-audio" -> {
                val target = (data as? JsonObject)?.get("attendantId")?.jsonPrimitive?.content ?: return
                val muted = (data as? JsonObject)?.get("mute")?.jsonPrimitive?.content != "false"
                meeting.attendees.values.forEach {
                    send(it.client, "audio-updated", buildJsonObject {
                        put("attendantId", target)
                        put("isSelfMuted", muted)
                    })
                }
            }
            "update-security-settings" -> {
                meeting.securitySettings = data
                if (ack.isAckRequested) ack.sendAckData("\"ok\"")
                meeting.attendees.values.forEach { send(it.client, "security-settings-updated", data) }
            }
            "retrieve-meeting-security-settings" -> send(client, "security-settings-updated", meeting.securitySettings)
            // One ack argument, the list (sendAckData(List) would send each item as an argument).
            "attendee-list" -> if (ack.isAckRequested) ack.sendAckData(listOf<Any?>(meeting.attendees.values.map { toPlain(attendant(it)) }))
            "kick-attendee" -> (data as? JsonObject)?.get("attendantId")?.jsonPrimitive?.content?.toLongOrNull()?.let { kicked ->
                meeting.attendees.remove(kicked)?.let {
                    send(it.client, "attendee-kicked-v2", JsonNull)
                    relay(meeting, kicked, "remove-attendee", attendant(it))
                }
            }
            "send-chat" -> {
                val sending = data as? JsonObject ?: return
                val from = meeting.attendees[id] ?: return
                val to = sending["respondId"]?.jsonPrimitive?.longOrNull
                val message = buildJsonObject {
                    put("id", from.id)
                    put("name", from.name)
                    put("email", from.email)
                    put("message", sending["message"] ?: JsonNull)
                    put("time", System.currentTimeMillis())
                    put("senderSupportsPrivateMeetingChat", true)
                    if (to != null) {
                        put("respondId", to)
                        put("respondantName", meeting.attendees[to]?.name ?: "")
                    }
                }
                if (to == null) meeting.chat.add(message)
                meeting.attendees.values.filter { to == null || it.id == to || it.id == id }.forEach { send(it.client, "chat-message", message) }
            }
            "chat-history" -> if (ack.isAckRequested) ack.sendAckData(listOf<Any?>(meeting.chat.map { toPlain(it) }))
            "enable-meeting-encryption" -> {
                val request = data as? JsonObject
                meeting.cryptoKeyHash = request?.get("hash")?.jsonPrimitive?.content
                meeting.cryptoKeySalt = request?.get("salt")?.jsonPrimitive?.content
                if (ack.isAckRequested) ack.sendAckData(toPlain(result(true)))
                relay(meeting, id, "e2ee-enabled", buildJsonObject {
                    put("attendantId", id.toString())
                    put("salt", meeting.cryptoKeySalt)
                })
            }
            "compare-meeting-crypto-key-hash" -> if (ack.isAckRequested) {
                val hash = (data as? JsonObject)?.get("hash")?.jsonPrimitive?.content
                ack.sendAckData(toPlain(result(hash != null && hash == meeting.cryptoKeyHash)))
            }
            "disable-meeting-encryption" -> {
                meeting.cryptoKeyHash = null
                meeting.cryptoKeySalt = null
                if (ack.isAckRequested) ack.sendAckData(toPlain(result(true)))
                relay(meeting, id, "e2ee-disabled", JsonNull)
            }
            "set-meeting-locked" -> {
                meeting.locked = (data as? JsonObject)?.get("meetingLocked")?.jsonPrimitive?.content == "true"
                meeting.attendees.values.forEach { send(it.client, "meeting-locked-updated", JsonPrimitive(meeting.locked)) }
            }
            "meeting-title-updated" -> {
                meeting.title = (data as? JsonObject)?.get("newMeetingTitle")?.jsonPrimitive?.content
                relay(meeting, null, "meeting-title-updated", JsonPrimitive(meeting.title))
            }
            "toggle-recording" -> {
                meeting.recording = !meeting.recording
                meeting.attendees.values.forEach { send(it.client, "recording-status", recordingStatus(meeting)) }
            }
            "query-recording-status" -> if (ack.isAckRequested) ack.sendAckData(toPlain(recordingStatus(meeting)))
            // The host's text to the waiting room reaches the attendees waiting in the lobby too.
            "message-to-waiting-room" -> {
                relay(meeting, id, message, data)
                meeting.lobby.values.forEach { send(it.client, message, data) }
            }
            else -> relay(meeting, id, message, data)
        }
    }

    /** The attendee ids of a join request ({id, emailAddress...}) or of a set of them ({joinRequests}). */
    private fun requestIds(data: JsonElement): List<Long> {
        val requests = (data as? JsonObject)?.get("joinRequests") as? kotlinx.serialization.json.JsonArray
            ?: return listOfNotNull((data as? JsonObject)?.text("id")?.toLongOrNull())
        return requests.mapNotNull { (it as? JsonObject)?.text("id")?.toLongOrNull() }
    }

    private fun onClientEnd(client: SocketIOClient, data: JsonElement) {
        val id = (data as? JsonObject)?.get("attendeeId")?.jsonPrimitive?.longOrNull ?: client.get<Long>("attendee")
        received.add("client-end:$id")
        val meeting = client.get<String>("meeting")?.let { meetings[it] } ?: return
        meeting.attendees.remove(id)?.let { left(meeting, it) }
    }

    private fun forget(client: SocketIOClient) {
        val meeting = client.get<String>("meeting")?.let { meetings[it] } ?: return
        val id = client.get<Long>("attendee") ?: return
        meeting.lobby.remove(id)
        if (meeting.attendees[id]?.client?.sessionId == client.sessionId) {
            meeting.attendees.remove(id)?.let { left(meeting, it) }
        }
    }

    /** Tells the others an attendee left; one left alone hears it is the only one. */
    private fun left(meeting: Meeting, attendee: Attendee) {
        relay(meeting, attendee.id, "remove-attendee", attendant(attendee))
        if (!meeting.ended) meeting.attendees.values.singleOrNull()?.let { send(it.client, "only-one-web-attendee", JsonNull) }
    }

    private fun initialPayload(meeting: Meeting) = buildJsonObject {
        putJsonObject("phoneInfo") {
            put("sipURI", "sip:${meeting.code}@$host")
            put("server", janusUrl)
            put("conferenceUUID", videoRoomId(meeting.code))
            put("phoneConferenceUserID", 0L)
        }
        putJsonArray("iceServers") {}
        videoRoomPin?.let { pin -> putJsonObject("sfuPayload") { put("sfuEnabled", false); put("videoRoomPin", pin) } }
        // The client opens its BelmeVan (telemetry) socket at this address plus "/8188"; this server takes it.
        putJsonObject("msgflowService") { put("url", janusUrl) }
        meeting.notesRecipients?.let { put("notesRecipients", it) }
    }

    /** Sends a node event the way the client reads them: "client-event" with {message, data}. */
    fun send(client: SocketIOClient, message: String, data: JsonElement) {
        client.sendEvent("client-event", toPlain(buildJsonObject {
            put("message", message)
            put("data", data)
        }))
    }

    private fun relay(meeting: Meeting, from: Long?, message: String, data: JsonElement) {
        meeting.attendees.values.filter { it.id != from }.forEach { send(it.client, message, data) }
    }

    private fun relayToHosts(meeting: Meeting, from: Long?, message: String, data: JsonElement) {
        meeting.attendees.values.filter { it.id != from && it.isHost }.forEach { send(it.client, message, data) }
    }

    // The host's answers, as a host client would give them.

    fun admit(code: String, attendeeId: Long) {
        val meeting = meeting(code)
        meeting.lobby[attendeeId]?.let { admit(meeting, it) }
    }

    fun decline(code: String, attendeeId: Long) {
        meeting(code).lobby.remove(attendeeId)?.let { send(it.client, "join-request-declined", JsonNull) }
    }

    fun kick(code: String, attendeeId: Long) {
        val meeting = meeting(code)
        meeting.attendees.remove(attendeeId)?.let {
            send(it.client, "attendee-kicked-v2", JsonNull)
            relay(meeting, attendeeId, "remove-attendee", attendant(it))
        }
    }

    /** Drops the node link of an attendee, as a lost network would. */
    fun dropNode(code: String, attendeeId: Long) {
        meeting(code).attendees[attendeeId]?.client?.disconnect()
    }

    // ---- Janus (WebSocket) ----

    private fun onJanusText(conn: Channel, message: String) {
        val request = runCatching { json.parseToJsonElement(message).jsonObject }.getOrNull() ?: return
        // BelmeVan telemetry events (no "janus" verb) are kept by their text.
        if (request["janus"] == null) received.add("belmevan:" + request.text("text")) else onJanus(conn, request)
    }

    private fun onJanus(conn: Channel, request: JsonObject) {
        val verb = request["janus"]?.jsonPrimitive?.content ?: return
        val transaction = request["transaction"]?.jsonPrimitive?.content
        val sessionId = request["session_id"]?.jsonPrimitive?.longOrNull
        val handleId = request["handle_id"]?.jsonPrimitive?.longOrNull
        received.add("janus:$verb" + (sessionId?.let { ":$it" } ?: ""))
        if (verb == "create" && refusedCreates.getAndUpdate { maxOf(it - 1, 0) } > 0) {
            reply(conn, "error", transaction, null) {
                putJsonObject("error") {
                    put("code", 500)
                    put("reason", "Session not created")
                }
            }
            return
        }
        if (verb == "create") {
            val session = JanusSession(ids.incrementAndGet(), conn)
            sessions[session.id] = session
            reply(conn, "success", transaction, null) { putJsonObject("data") { put("id", session.id) } }
            return
        }
        val session = sessionId?.let { sessions[it] }
        if (session == null) {
            reply(conn, "error", transaction, sessionId) {
                putJsonObject("error") {
                    put("code", 458)
                    put("reason", "No such session $sessionId")
                }
            }
            return
        }
        session.lastSeen = System.currentTimeMillis()
        when (verb) {
            "keepalive", "trickle" -> reply(conn, "ack", transaction, session.id)
            "attach" -> {
                val handle = Handle(
                    ids.incrementAndGet(),
                    request["plugin"]?.jsonPrimitive?.content,
                    request["handle_type"]?.jsonPrimitive?.content
                )
                session.handles[handle.id] = handle
                reply(conn, "success", transaction, session.id) { putJsonObject("data") { put("id", handle.id) } }
            }
            "detach" -> {
                session.handles.remove(handleId)?.let { leaveRoom(it) }
                reply(conn, "success", transaction, session.id)
            }
            "message" -> {
                val handle = handleId?.let { session.handles[it] }
                if (handle == null) {
                    reply(conn, "error", transaction, session.id) {
                        putJsonObject("error") {
                            put("code", 459)
                            put("reason", "No such handle $handleId")
                        }
                    }
                    return
                }
                reply(conn, "ack", transaction, session.id)
                val body = request["body"] as? JsonObject
                val jsep = request["jsep"] as? JsonObject
                received.add("plugin:${handle.type}:${body?.text("request")}" + (jsep?.text("type")?.let { ":$it" } ?: ""))
                if (handle.type == "videoroom") {
                    val answer = videoRoom(handle, body, jsep)
                    val send = {
                        reply(conn, "event", transaction, session.id) {
                            put("sender", handle.id)
                            putJsonObject("plugindata") {
                                put("plugin", handle.plugin)
                                put("data", answer.first)
                            }
                            answer.second?.let { put("jsep", it) }
                        }
                    }
                    val publisherJoin = body?.text("request")?.startsWith("join") == true && body.text("ptype") != "subscriber"
                    if (publisherJoin && publisherJoinDelayMillis > 0) timer.schedule(send, publisherJoinDelayMillis, TimeUnit.MILLISECONDS) else send()
                    return
                }
                reply(conn, "event", transaction, session.id) {
                    put("sender", handle.id)
                    putJsonObject("plugindata") {
                        put("plugin", handle.plugin)
                        putJsonObject("data") {
                            put("request", body?.get("request") ?: JsonNull)
                            put("result", "ok")
                        }
                    }
                    // No media is relayed: an offer is answered with its own description.
                    if (jsep?.get("type")?.jsonPrimitive?.content == "offer") {
                        putJsonObject("jsep") {
                            put("type", "answer")
                            put("sdp", jsep["sdp"] ?: JsonNull)
                        }
                    }
                }
                if (handle.type == "sip" && body?.text("request") == "call") audioBridgeConnected(body)
            }
            "destroy" -> {
                sessions.remove(session.id)
                session.handles.values.forEach { leaveRoom(it) }
                reply(conn, "success", transaction, session.id)
            }
            else -> reply(conn, "error", transaction, session.id) {
                putJsonObject("error") {
                    put("code", 453)
                    put("reason", "Unknown request '$verb'")
                }
            }
        }
    }

    /**
     * An attendee's audio call (a SIP "call" whose X-AM-SFU header has no "screen") is answered, so
     * the audio bridge tells that attendee's node link fs-connection-complete. The call names the
     * attendee (X-AM-SFU-ATTID) and the meeting (its uri "sip:1_firebird_<conferenceUUID>@...").
     */
    private fun audioBridgeConnected(body: JsonObject) {
        val headers = body["headers"] as? JsonObject ?: return
        if (headers.text("X-AM-SFU")?.split(" ")?.contains("screen") != false) return
        val attendee = headers.text("X-AM-SFU-ATTID")?.toLongOrNull() ?: return
        val room = body.text("uri")?.substringAfter("1_firebird_")?.substringBefore("@")?.toLongOrNull()
        val meeting = meetings.values.firstOrNull { videoRoomId(it.code) == room } ?: return
        meeting.attendees[attendee]?.let {
            send(it.client, "fs-connection-complete", JsonNull)
            it.fsState = "connected"
            connectivityUpdated(meeting, it)
        }
    }

    // ---- video room (handles of type "videoroom") ----

    private fun JsonObject.text(key: String) = (get(key) as? JsonPrimitive)?.content
    private fun JsonObject.number(key: String) = (get(key) as? JsonPrimitive)?.longOrNull
    private fun JsonObject.flag(key: String) = (get(key) as? JsonPrimitive)?.content?.toBooleanStrictOrNull()

    /** Answers one videoroom request: the plugin's data and the jsep that goes with it, if any. */
    private fun videoRoom(handle: Handle, body: JsonObject?, jsep: JsonObject?): Pair<JsonObject, JsonObject?> {
        fun error(code: Int, reason: String) = buildJsonObject {
            put("videoroom", "event")
            put("error_code", code)
            put("error", reason)
        } to null
        val request = body?.text("request") ?: return error(421, "No message??")
        val offer = jsep?.takeIf { it.text("type") == "offer" }?.text("sdp")
        val room = body.number("room")?.let { rooms[it] } ?: handle.room
        when (request) {
            "exists" -> {
                val id = body.number("room") ?: return error(429, "Missing element (room)")
                return buildJsonObject {
                    put("videoroom", "success")
                    put("room", id)
                    put("exists", rooms.containsKey(id))
                } to null
            }
            "join", "joinandconfigure" -> {
                room ?: return error(426, "No such room (${body.number("room")})")
                if (videoRoomPin != null && body.text("pin") != videoRoomPin) return error(433, "Unauthorized (wrong pin)")
                if (handle.room != null) return error(425, "Already in as a ${if (handle.publisher != null) "publisher" else "subscriber"} on this handle")
                if (body.text("ptype") == "subscriber") {
                    val feedId = body.number("feed") ?: return error(429, "Missing element (feed)")
                    val feed = room.publishers[feedId]
                    val published = feed?.sdp ?: return error(428, "No such feed ($feedId)")
                    handle.room = room
                    handle.feed = feedId
                    room.subscribers[handle.id] = feedId
                    return buildJsonObject {
                        put("videoroom", "attached")
                        put("room", room.id)
                        put("id", feedId)
                        put("display", feed.display)
                    } to jsep("offer", describe(published, room.id, feedId))
                }
                val id = body.number("id") ?: ids.incrementAndGet()
                val publisher = Publisher(id, body.text("display") ?: "", handle.id)
                if (room.publishers.putIfAbsent(id, publisher) != null) return error(436, "User ID $id already exists")
                handle.room = room
                handle.publisher = publisher
                configure(publisher, body)
                val others = room.publishers.values.filter { it.id != id && it.sdp != null }
                if (offer != null) publisher.sdp = offer
                videoUpdated(room, publisher)
                return buildJsonObject {
                    put("videoroom", "joined")
                    put("room", room.id)
                    put("description", "Room ${room.id}")
                    put("id", id)
                    put("private_id", ids.incrementAndGet())
                    putJsonArray("publishers") {
                        others.forEach { add(buildJsonObject { put("id", it.id); put("display", it.display) }) }
                    }
                } to offer?.let { jsep("answer", describe(it, room.id, null)) }
            }
            "configure" -> {
                val joined = handle.room ?: return error(424, "Can't configure, not in a room")
                val publisher = handle.publisher
                if (publisher != null) {
                    configure(publisher, body)
                    if (offer != null) publisher.sdp = offer
                    videoUpdated(joined, publisher)
                } else {
                    if (refusedConfigures.getAndUpdate { maxOf(it - 1, 0) } > 0) return error(499, "Configure refused")
                    body.number("substream")?.let { handle.substream = it }
                    body.number("temporal")?.let { handle.temporal = it }
                }
                return buildJsonObject {
                    put("videoroom", "event")
                    put("room", joined.id)
                    put("configured", "ok")
                } to offer?.takeIf { publisher != null }?.let { jsep("answer", describe(it, joined.id, null)) }
            }
            "start", "pause" -> {
                val joined = handle.room?.takeIf { handle.feed != null } ?: return error(424, "Can't $request, not a subscriber")
                return buildJsonObject {
                    put("videoroom", "event")
                    put("room", joined.id)
                    put(if (request == "start") "started" else "paused", "ok")
                } to null
            }
            "switch" -> {
                val joined = handle.room?.takeIf { handle.feed != null } ?: return error(424, "Can't switch, not a subscriber")
                val feedId = body.number("feed") ?: return error(429, "Missing element (feed)")
                val feed = joined.publishers[feedId]?.takeIf { it.sdp != null } ?: return error(428, "No such feed ($feedId)")
                handle.feed = feedId
                joined.subscribers[handle.id] = feedId
                return buildJsonObject {
                    put("videoroom", "event")
                    put("room", joined.id)
                    put("switched", "ok")
                    put("id", feedId)
                    put("display", feed.display)
                } to null
            }
            else -> return error(423, "Unknown request '$request'")
        }
    }

    private fun configure(publisher: Publisher, body: JsonObject) {
        body.flag("audio")?.let { publisher.audio = it }
        body.flag("video")?.let { publisher.video = it }
        body.number("bitrate")?.let { publisher.bitrate = it }
        body.text("videocodec")?.let { publisher.videoCodec = it }
    }

    /**
     * The node tells the meeting's attendees when an attendee's feed (feed id = attendee id) starts
     * or stops sending video ("video-updated"); the attendee list carries it as isVideoMuted.
     */
    private fun videoUpdated(room: VideoRoom, publisher: Publisher) {
        val meeting = meetings.values.firstOrNull { videoRoomId(it.code) == room.id } ?: return
        val attendee = meeting.attendees[publisher.id] ?: return
        val muted = !publisher.video || publisher.sdp?.contains("m=video") != true
        if (attendee.videoMuted == muted) return
        attendee.videoMuted = muted
        meeting.attendees.values.forEach {
            send(it.client, "video-updated", buildJsonObject {
                put("attendantId", publisher.id.toString())
                put("isMuted", muted)
            })
        }
    }

    /** A detached handle leaves its room: a publisher's feed is gone, a subscriber no longer receives. */
    private fun leaveRoom(handle: Handle) {
        val room = handle.room ?: return
        handle.publisher?.let {
            room.publishers.remove(it.id, it)
            it.video = false
            videoUpdated(room, it)
        }
        room.subscribers.remove(handle.id)
        handle.room = null
        handle.publisher = null
        handle.feed = null
    }

    private fun jsep(type: String, sdp: String) = buildJsonObject {
        put("type", type)
        put("sdp", sdp)
    }

    private val iceUfrag = java.lang.Long.toString(ids.incrementAndGet(), 36)
    private val icePwd = java.util.UUID.randomUUID().toString().replace("-", "")
    private val fingerprint = java.security.MessageDigest.getInstance("SHA-256")
        .digest(certificate.certificate.encoded).joinToString(":") { "%02X".format(it) }

    /**
     * The room's side of a negotiation, section by section from [source]: for a publisher's offer
     * ([feed] null) the answer, which receives what the publisher sends; for a subscriber of [feed]
     * the offer, which sends what that publisher sends. Codecs are kept, addresses are ICE's.
     */
    private fun describe(source: String, roomId: Long, feed: Long?): String {
        class Section(val kind: String, val port: String, val rest: String) {
            var mid: String? = null
            var direction = "sendrecv"
            val lines = mutableListOf<String>()
        }
        val sections = mutableListOf<Section>()
        for (raw in source.lines()) {
            val line = raw.trim()
            val current = sections.lastOrNull()
            when {
                line.startsWith("m=") -> {
                    val parts = line.substring(2).split(" ", limit = 3)
                    sections += Section(parts[0], parts.getOrElse(1) { "9" }, parts.getOrElse(2) { "" })
                }
                current == null -> {}
                line.startsWith("a=mid:") -> current.mid = line.substring(6)
                line in setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive") -> current.direction = line.substring(2)
                line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:") ||
                    line.startsWith("a=sctp-port:") || line.startsWith("a=max-message-size:") || line == "a=rtcp-mux" ->
                    current.lines += line
            }
        }
        sections.forEachIndexed { i, s -> if (s.mid == null) s.mid = i.toString() }
        val sb = StringBuilder()
        sb.append("v=0\r\n")
        sb.append("o=- ").append(ids.incrementAndGet()).append(' ').append(System.currentTimeMillis()).append(" IN IP4 0.0.0.0\r\n")
        sb.append("s=VideoRoom ").append(roomId).append("\r\n")
        sb.append("t=0 0\r\n")
        val bundle = sections.filter { it.port != "0" }.map { it.mid!! }
        if (bundle.isNotEmpty()) sb.append("a=group:BUNDLE ").append(bundle.joinToString(" ")).append("\r\n")
        sb.append("a=ice-lite\r\n")
        sb.append("a=msid-semantic: WMS *\r\n")
        for (s in sections) {
            val sends = s.direction == "sendrecv" || s.direction == "sendonly"
            sb.append("m=").append(s.kind).append(' ').append(if (s.port == "0") "0" else "9").append(' ').append(s.rest).append("\r\n")
            sb.append("c=IN IP4 0.0.0.0\r\n")
            sb.append("a=mid:").append(s.mid).append("\r\n")
            if (s.kind != "application") {
                sb.append("a=").append(when {
                    !sends -> "inactive"
                    feed == null -> "recvonly"
                    else -> "sendonly"
                }).append("\r\n")
                if (feed != null && sends) sb.append("a=msid:janus").append(feed).append(" janus").append(feed).append(s.kind).append("\r\n")
            }
            sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
            sb.append("a=ice-pwd:").append(icePwd).append("\r\n")
            sb.append("a=ice-options:trickle\r\n")
            sb.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
            sb.append("a=setup:").append(if (feed == null) "active" else "actpass").append("\r\n")
            s.lines.forEach { sb.append(it).append("\r\n") }
        }
        return sb.toString()
    }

    /**
     * Sends Janus's "slowlink" event for a handle, as Janus does when the peer of that handle loses
     * [lost] packets: "uplink" for a publisher's media coming in, downlink for a subscriber's going out.
     */
    fun slowLink(handleId: Long, lost: Int, media: String = "video") {
        val session = sessions.values.firstOrNull { it.handles.containsKey(handleId) } ?: return
        val handle = session.handles[handleId] ?: return
        reply(session.socket, "slowlink", null, session.id) {
            put("sender", handleId)
            put("media", media)
            put("uplink", handle.publisher != null)
            put("lost", lost)
        }
    }

    /** Sends Janus's "timeout" for the session and forgets it, as Janus does after a missed keepalive. */
    fun expireSession(id: Long) {
        val session = sessions.remove(id) ?: return
        received.add("janus-timeout:$id")
        reply(session.socket, "timeout", null, id)
    }

    private fun expireSessions() {
        val now = System.currentTimeMillis()
        sessions.values.filter { now - it.lastSeen > sessionTimeoutMillis }.forEach { expireSession(it.id) }
    }

    private fun reply(
        conn: Channel,
        verb: String,
        transaction: String?,
        sessionId: Long?,
        body: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit = {}
    ) {
        val text = buildJsonObject {
            put("janus", verb)
            if (transaction != null) put("transaction", transaction)
            if (sessionId != null) put("session_id", sessionId)
            body()
        }.toString()
        conn.writeAndFlush(TextWebSocketFrame(text))
    }

    // netty-socketio hands JSON as Jackson's Maps and Lists; these convert both ways.
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is List<*> -> kotlinx.serialization.json.JsonArray(value.map { toJson(it) })
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    private fun toPlain(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> LinkedHashMap<String, Any?>().apply { element.forEach { (k, v) -> put(k, toPlain(v)) } }
        is kotlinx.serialization.json.JsonArray -> element.map { toPlain(it) }
        is JsonPrimitive -> when {
            element.isString -> element.content
            element.content == "true" || element.content == "false" -> element.content.toBoolean()
            element.content.contains('.') -> element.content.toDouble()
            else -> element.content.toLongOrNull() ?: element.content
        }
    }
}
