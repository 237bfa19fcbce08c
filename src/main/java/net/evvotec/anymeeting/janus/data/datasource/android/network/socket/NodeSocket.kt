/*
 * Wraps a Socket.IO client behind SocketClient and turns its callbacks into coroutine flows.
 * connect registers listeners that move one ConnectionState through STARTING, STARTED and then
 * DISCONNECTED or ERROR, push decoded server events into a shared event flow, and report socket
 * errors on an error flow. Outgoing messages go through writePacket; sendRequest also passes an
 * AckChannel, which decodes the acknowledgement with the given Serializer and feeds it to the
 * returned flow. Requests only go out once connect has run and the server's connect event has set
 * STARTED.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.network.socket

import c9.MediaOptionsViewModel
import io.socket.client.IO
import io.socket.client.Socket
import k4.AckCallback
import k8.MessageMapper
import k8.SocketClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import m8.SocketEvent
import m8.SocketMessage
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.errors.SocketConnectionException
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.errors.SocketResponseException
import net.evvotec.anymeeting.janus.data.model.errors.SocketTimeoutException
import net.evvotec.anymeeting.janus.util.awaitCloseWithTimeout
import net.evvotec.logger.AppLogger
import okhttp3.OkHttpClient
import org.json.JSONObject
import s5.Serializer
import v5.PlainStringSerializer

class NodeSocket(
    dispatcher: CoroutineDispatcher,
    connector: OkHttpClient,
    private val logger: AppLogger,
    private val messageMapper: MessageMapper,
) : SocketClient {

    /**
     * Written from the listener callbacks and from connect, reconnect and disconnect; a StateFlow
     * is conflated, so collectors may miss short-lived values.
     */
    private val stateFlow = MutableStateFlow(ConnectionState.IDLE)
    val errorFlow = MutableSharedFlow<Throwable>()
    /**
     * Has no replay or buffer, so an event emitted while nobody collects is dropped.
     */
    private val eventFlow = MutableSharedFlow<SocketEvent>()

    /**
     * Emitting to the shared flows suspends, so the listener callbacks launch here instead of
     * emitting directly.
     */
    private val scope = CoroutineScope(dispatcher)

    private val socketOptions = IO.Options().apply {
        i = connector
    }

    private var socket: Socket? = null

    /**
     * A Throwable in the first argument becomes the cause; any other value, including none, only
     * goes into the message text.
     */
    private fun onSocketError(args: Array<Any>) {
        scope.launch {
            val value = args.firstOrNull()
            if (value is Throwable) {
                errorFlow.emit(SocketException("error disconnect", value))
            } else {
                errorFlow.emit(SocketException("error disconnect $value"))
            }
        }
    }

    private fun onDisconnect(args: Array<Any>) {
        logger.d("disconnect: ${args.firstOrNull()}")
        // Only the reason "io client disconnect" counts as a normal DISCONNECTED; any other
        // reason, or none, gives ERROR.
        stateFlow.value = when (args.firstOrNull()) {
            "io client disconnect" -> {
                ConnectionState.DISCONNECTED
            }

            else -> {
                ConnectionState.ERROR
            }
        }
    }

    private fun onClientEvent(args: Array<Any>) {
        scope.launch {
            // A payload that is not a JSONObject is ignored. A payload that fails to parse is
            // logged and not emitted.
            val message = args.getOrNull(0) as? JSONObject ?: return@launch
            try {
                val event = messageMapper.parseEvent(message.toString())
                logger.d("Received - event: $event")
                eventFlow.emit(event)
            } catch (error: Throwable) {
                logger.w("failed to decode $message", error)
            }
        }
    }

    private fun onConnect() {
        stateFlow.value = ConnectionState.STARTED
    }

    /**
     * Needs both a held socket and the STARTED state, so sending is refused while the socket is
     * still connecting.
     */
    private val isStarted: Boolean
        get() = socket != null && stateFlow.value == ConnectionState.STARTED

    override val state: StateFlow<ConnectionState>
        get() = stateFlow

    override val error: SharedFlow<Throwable>
        get() = errorFlow

    override fun connect(url: String) {
        // Checks the state's own isStarted flag, not the private property above.
        if (stateFlow.value.isStarted) return
        logger.d("connect to $url")
        stateFlow.value = ConnectionState.STARTING
        // A socket that is still held is reused, so connect after a lost connection clears and
        // re-registers the listeners on the same instance instead of creating a second one.
        val ws = socket?.also { it.b() } ?: IO.socket(url, socketOptions)
        ws.e("connect") { onConnect() }
        ws.e("disconnect") { onDisconnect(it) }
        ws.e("error") { onSocketError(it) }
        ws.e("client-event") { onClientEvent(it) }
        ws.v()
        socket = ws
    }

    override fun reconnect(url: String) {
        if (stateFlow.value.isDisconnected) return
        socket?.let {
            // The field is cleared before connect runs, so connect builds a new socket instead of
            // reusing this one.
            socket = null
            it.b()
            stateFlow.value = ConnectionState.RECONNECTING
            it.x()
        }
        connect(url)
    }

    override fun disconnect() {
        if (stateFlow.value.isDisconnected) return
        socket?.let {
            socket = null
            // DISCONNECTED is replaced by IDLE right away, so collectors of the conflated state
            // may only see IDLE. IDLE is set even when no socket was held.
            stateFlow.value = ConnectionState.DISCONNECTED
            it.b()
            it.x()
        }
        stateFlow.value = ConnectionState.IDLE
    }

    private fun writePacket(
        socket: Socket,
        message: SocketMessage,
        ack: AckCallback?,
    ) {
        val payload = messageMapper.eventName(message)
        val data = messageMapper.encodeArgs(message)
        // A message's own logText takes precedence over the event name and argument dump.
        message.logText()?.let {
            logger.d("Sent - event: $it")
        } ?: logger.d("Sent - event: $payload - data: ${data.contentToString()}")
        // The ack goes after the encoded arguments; without one the packet is fire-and-forget.
        if (ack != null) {
            socket.a(payload, *data, ack)
        } else {
            socket.a(payload, *data)
        }
    }

    private inner class AckChannel<T>(
        private val channel: SendChannel<T>,
        private val message: SocketMessage,
        private val serializer: Serializer<T>,
        private val closeOnAck: Boolean,
    ) : AckCallback {

        private fun parseResponse(
            serializer: Serializer<T>,
            vararg args: Any,
        ): T? {
            // For example, two arguments become one JSON array string, a single JSONObject becomes
            // its text, and a single number gives null.
            val data = when {
                args.isEmpty() -> null
                args.size > 1 -> org.json.JSONArray(args).toString()
                args[0] is JSONObject -> (args[0] as JSONObject).toString()
                args[0] is org.json.JSONArray -> (args[0] as org.json.JSONArray).toString()
                args[0] is String -> args[0] as String
                else -> null
            }
            if (data == null) return null
            logger.d("Received - response data: $data")
            return messageMapper.decode(data, serializer)
        }

        override fun call(vararg args: Any) {
            try {
                val result = parseResponse(serializer, *args)
                // A null result closes the flow with an "empty result" error carrying the raw
                // arguments.
                if (result == null) {
                    channel.close(SocketResponseException(message, "empty result", *args))
                } else {
                    channel.trySend(result)
                    // closeOnAck is true only for a positive timeout; otherwise the channel stays
                    // open after the first result.
                    if (closeOnAck) {
                        channel.close()
                    }
                }
            } catch (error: Exception) {
                // Decoding failures reach the collector as a SocketResponseException instead of
                // escaping the socket callback.
                channel.close(SocketResponseException(message, *args, error))
            }
        }

        override fun toString() = "AckChannel(${message::class.java.simpleName})"
    }

    override fun <T> sendRequest(
        message: SocketMessage,
        serializer: Serializer<T>,
        timeout: Long,
    ): Flow<T> {
        // Cold flow: validation and sending happen on each collection, and failures reach the
        // collector by closing the channel with a cause.
        return channelFlow {
            if (!messageMapper.isValidRequest(message)) {
                close(SocketResponseException(message, "invalid message"))
            } else if (!isStarted) {
                close(SocketConnectionException())
            } else {
                socket?.let {
                    writePacket(it, message, AckChannel(this, message, serializer, timeout > 0))
                }
                // Fails the request when no acknowledgement arrives in time
                awaitCloseWithTimeout(timeout) {
                    close(SocketTimeoutException(message, timeout))
                }
            }
        }
    }

    override fun sendRequestWithoutResponse(message: SocketMessage): Flow<Unit> {
        return flow {
            // Only MediaOptionsViewModel messages are accepted here; the flow emits nothing and
            // completes once the packet is written.
            if (!(message is MediaOptionsViewModel)) {
                throw SocketResponseException(message, "invalid message")
            } else if (!isStarted) {
                throw SocketConnectionException()
            } else {
                // If the socket was cleared after the isStarted check, nothing is written and no
                // error is raised.
                socket?.let { writePacket(it, message, null) }
            }
        }
    }

    override fun <T> listenEvent(
        serializer: Serializer<T>,
        filter: (SocketEvent) -> Boolean,
    ): Flow<T> {
        // Events whose decoding returns null are dropped, so a mismatched serializer produces no
        // items and no error.
        return eventFlow
            .filter(filter)
            .mapNotNull { messageMapper.decodeEvent(it, serializer) }
    }

    override fun listenStringEvent(predicate: (SocketEvent) -> Boolean): Flow<String> {
        return eventFlow
            .filter(predicate)
            .map { messageMapper.decodeEvent(it, PlainStringSerializer.a) }
    }

    override fun send(message: SocketMessage) {
        // Unlike sendRequestWithoutResponse, a message that cannot be sent is dropped silently.
        if (!isStarted) return
        if (message is MediaOptionsViewModel) {
            socket?.let { writePacket(it, message, null) }
        }
    }
}
