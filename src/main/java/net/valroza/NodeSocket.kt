/*
 * Wraps a Socket.IO client as a ConnectionManager. It opens and replaces sockets, tracks
 * connection state in a StateFlow, and republishes incoming "client-event" objects and "error"
 * throwables as shared flows. Outgoing requests are turned by the session store into an event name
 * plus arguments. pollUntil attaches an acknowledgement callback that parses the reply into the
 * caller's channel. Callers must run dispatchUrl and wait for STARTED before sending, because
 * every send path checks isConnected.
 */
package net.valroza

import app.events.MessageEvent
import app.janus.connection.ConnectionState
import app.util.awaitCloseWithTimeout
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import errors.InvalidResultException
import errors.NotConnectedException
import errors.TimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import janus.socket.ConnectionManager
import janus.socket.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.MutableSharedFlow as k0_2
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import messages.Request2
import messages.SocketEvent
import net.evvotec.logger.AppLogger
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

class NodeSocket(apiRequest: CoroutineDispatcher, client: OkHttpClient, private val logger: AppLogger, private val sessionStore: SessionStore) : ConnectionManager {
    /**
     * Neither shared flow replays. Values emitted with no collector are lost, and emit suspends
     * for slow collectors, which is why the socket handlers emit inside scope.launch rather than
     * on the socket thread.
     */
    private val errorChannel = MutableSharedFlow<Throwable>()
    private val events = MutableSharedFlow<SocketEvent>()
    private val connectionState = MutableStateFlow(ConnectionState.IDLE)
    private val scope = CoroutineScope(apiRequest)
    private val socketOptions = IO.Options().apply { callFactory = client; webSocketFactory = client }

    private var socket: Socket? = null
    /**
     * STARTED is set only by the "connect" handler. Between dispatchUrl and the server's connect,
     * sends are skipped or fail with NotConnectedException.
     */
    private val isConnected: Boolean
        get() = socket != null && connectionState.value == ConnectionState.STARTED

    /**
     * The store supplies both the event name and the argument array. The ack, when given, is
     * passed after the data so Socket.IO treats it as the acknowledgement callback. Requests with
     * an eventName() log only that name; the others log their data.
     */
    private fun sendEvent(socket: Socket, message: Request2, ack: Ack?) {
        val responseName = sessionStore.getStringValue(message)
        val data = sessionStore.getValues(message)

        message.eventName()?.let { eventName ->
            logger.d("Sent - event: $eventName")
        } ?: logger.d("Sent - event: $responseName - data: ${data.toList()}")

        if (ack != null) {
            socket.emit(responseName, *data, ack)
        } else {
            socket.emit(responseName, *data)
        }
    }

    private fun onConnect() {
        connectionState.value = ConnectionState.STARTED
    }

    /**
     * Only the first argument is checked, and non-Throwable payloads are dropped silently.
     */
    private fun onError(os: Array<out Any?>) {
        scope.launch {
            (os.firstOrNull() as? Throwable)?.let { errorChannel.emit(it) }
        }
    }

    /**
     * Only a JSONObject first argument is forwarded, by stringifying it and letting the store turn
     * it into a SocketEvent.
     */
    private fun onClientEvent(os: Array<out Any?>) {
        scope.launch {
            (os.firstOrNull() as? JSONObject)?.let { events.emit(sessionStore.getKey(it.toString())) }
        }
    }

    private fun onDisconnect(os: Array<out Any?>) {
        logger.d("disconnect: " + os.first())

        // "io client disconnect" is the reason Socket.IO gives when the client closed the socket
        // itself. Any other reason, such as a transport failure, is recorded as ERROR.
        if (os.first() != "io client disconnect") {
            connectionState.value = ConnectionState.ERROR
        } else {
            connectionState.value = ConnectionState.DISCONNECTED
        }
    }

    // Connects to the given url unless a connection is already started
    override fun dispatchUrl(url: String) {
        if (connectionState.value.isStarted) return

        logger.d("connect to $url")
        // STARTING is set before the socket exists; the connect handler later moves it to STARTED.
        connectionState.value = ConnectionState.STARTING

        // Any earlier socket is released and a new one is opened for the given url; handlers are
        // registered on it before the field is set.
        this.socket?.let { it.off(); it.close() }
        val socket = IO.socket(url, socketOptions)

        socket.on("connect") { onConnect() }
        socket.on("disconnect") { onDisconnect(it) }
        socket.on("error") { onError(it) }
        socket.on("client-event") { onClientEvent(it) }
        socket.connect()
        this.socket = socket
    }

    /**
     * Fire-and-forget: if not connected or not a MessageEvent, the message is dropped without any
     * error.
     */
    override fun subscribe(message: Request2) {
        if (isConnected && message is MessageEvent<*>) {
            socket?.let { sendEvent(it, message, null) }
        }
    }

    // Drops the current socket and connects to the given url again
    override fun unsubscribe(url: String) {
        if (connectionState.value.isDisconnected) return

        val socket = socket

        if (socket != null) {
            this.socket = null
            // Handlers are removed before close, so the close's own disconnect event cannot
            // overwrite RECONNECTING with DISCONNECTED or ERROR.
            socket.off()
            connectionState.value = ConnectionState.RECONNECTING
            socket.close()
        }

        // Runs even when no socket existed, so this also works as a first connect.
        dispatchUrl(url)
    }

    override fun disconnect() {
        if (connectionState.value.isDisconnected) return

        val socket = socket

        if (socket != null) {
            this.socket = null
            connectionState.value = ConnectionState.DISCONNECTED
            // Handlers are removed before close for the same reason as in unsubscribe.
            socket.off()
            socket.close()
        }

        // The state ends as IDLE even when there was no socket. StateFlow collectors may see
        // DISCONNECTED briefly or not at all.
        connectionState.value = ConnectionState.IDLE
    }

    override fun <T> observeFiltered(serializer: KSerializer<T>, filter: (SocketEvent) -> Boolean): Flow<T> {
        // Events whose item resolves to null are skipped rather than emitted.
        return events.filter(filter).mapNotNull { sessionStore.getOrFetchItem(it, serializer) }
    }

    override fun observeIds(filter: (SocketEvent) -> Boolean): Flow<String> {
        return events.filter(filter).map { sessionStore.getOrFetchItem(it, String.serializer()) }
    }

    /**
     * A cold flow: each collection checks the state and sends the message again, then completes
     * without emitting any value.
     */
    override fun observeEvents(message: Request2): Flow<Unit> = flow {
        if (message !is MessageEvent<*>) {
            throw InvalidResultException(message, "invalid message", cause = null)
        }

        if (!isConnected) {
            throw NotConnectedException()
        }

        val socket = socket

        if (socket != null) {
            sendEvent(socket, message, null)
        }
    }

    override fun <T> pollUntil(message: Request2, serializer: KSerializer<T>, timeout: Long): Flow<T> = channelFlow {
        // Unlike observeEvents, this checks the store rather than the MessageEvent type. Closing
        // with an exception makes the collector's flow fail with it.
        if (!sessionStore.hasValue(message)) {
            this.close(InvalidResultException(message, "invalid message", cause = null))
            return@channelFlow
        }

        if (!isConnected) {
            this.close(NotConnectedException())
            return@channelFlow
        }

        val socket = socket

        if (socket != null) {
            // closeOnAck is timeout > 0. For example, 5000 ends the flow after the first parsed
            // reply, while 0 keeps the channel open after a successful reply.
            sendEvent(socket, message, AckCallback(this, message, serializer, timeout > 0))
        }

        // The block closes the flow with a TimeoutException carrying the message and timeout.
        awaitCloseWithTimeout(this, timeout) {
            this.close(TimeoutException(message, timeout))
        }
    }

    override fun getError(): SharedFlow<Throwable> = errorChannel

    override fun getState(): StateFlow<ConnectionState> = connectionState

    /**
     * Exposes the mutable flow, so outside code can emit into the same stream that getError
     * returns.
     */
    fun getErrorChannel(): k0_2<Throwable> = errorChannel

    // Passes the acknowledgement of an emitted event on to the request's channel
    private inner class AckCallback<T>(
        private val sendChannel: SendChannel<in T>,
        private val message: Request2,
        private val serializer: KSerializer<T>,
        private val closeOnAck: Boolean
    ) : Ack {
        /**
         * For example, two arguments become one JSON array string via JSONArray(os). A single
         * object or array is stringified, and a String passes through unchanged. Numbers, booleans
         * or no arguments give null, which call reports as "empty result".
         */
        private fun parseResponse(serializer: KSerializer<T>, vararg os: Any?): T? {
            val rawValue = when {
                os.isEmpty() -> null
                os.size > 1 -> JSONArray(os).toString()
                os.first() is JSONObject -> (os.first() as JSONObject).toString()
                os.first() is JSONArray -> (os.first() as JSONArray).toString()
                os.first() is String -> os.first() as String
                else -> null
            }

            if (rawValue == null) {
                return null
            }

            logger.d("Received - response data: $rawValue")
            return sessionStore.getOrFetch(rawValue, serializer)
        }

        /**
         * trySend does not suspend and its result is not checked. Any exception thrown while
         * parsing closes the channel with that exception as the cause, along with the raw
         * arguments.
         */
        override fun call(vararg os: Any?) {
            try {
                val parsed = parseResponse(serializer, *os)
                if (parsed != null) {
                    sendChannel.trySend(parsed)
                    if (closeOnAck) {
                        sendChannel.close()
                    }
                } else {
                    sendChannel.close(InvalidResultException(message, "empty result", *os, cause = null))
                }
            } catch (error: Exception) {
                sendChannel.close(InvalidResultException(message, *os, cause = error))
            }
        }

        override fun toString(): String {
            // Names only the request's class, not its contents.
            return "AckChannel(${message.javaClass.simpleName})"
        }
    }
}
