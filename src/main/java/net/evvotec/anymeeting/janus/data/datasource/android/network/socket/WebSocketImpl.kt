/*
 * Wraps an OkHttp WebSocket as a Janus socket and acts as its own listener, and its callbacks only
 * take effect for the socket currently stored. connect, reconnect, disconnect and the callbacks
 * move a ConnectionState flow. Incoming frames are decoded by the codec and emitted on a shared
 * events flow, which listenEvent, listenStringEvent and sendRequest filter. Outgoing requests are
 * encoded by the codec and sent only while a socket is stored and the state is STARTED. Socket
 * failures are published on the error flow and set the state to ERROR.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.network.socket

import socket.JanusSocket
import socket.MessageCodec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import message.JanusEvent
import message.JanusRequest
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.errors.SocketConnectionException
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.errors.SocketResponseException
import net.evvotec.anymeeting.janus.data.model.errors.SocketTimeoutException
import net.evvotec.anymeeting.janus.util.awaitCloseWithTimeout
import net.evvotec.logger.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import serializer.ResponseSerializer

internal class WebSocketImpl(
    dispatcher: CoroutineDispatcher,
    private val client: OkHttpClient,
    private val logger: AppLogger,
    private val messageCodec: MessageCodec,
) : WebSocketListener(), JanusSocket {
    /**
     * The live socket. It is set to null before closing, so callbacks from the old socket fail
     * isCurrentSocket and send stops writing to it.
     */
    private var webSocket: WebSocket? = null
    private val state = MutableStateFlow(ConnectionState.IDLE)
    /**
     * Default SharedFlow with no replay: an error emitted while nobody collects is dropped.
     */
    internal val errors = MutableSharedFlow<Throwable>()
    /**
     * Also has no replay, so a subscriber only sees events decoded after it starts collecting.
     */
    private val events = MutableSharedFlow<JanusEvent>()
    private val scope = CoroutineScope(dispatcher)

    override val error: SharedFlow<Throwable> get() = errors
    override fun getState(): StateFlow<ConnectionState> = state

    private val isConnected: Boolean
        get() = webSocket != null && state.value == ConnectionState.STARTED

    /**
     * Returns false when no socket is stored, otherwise OkHttp's send result. The log shows
     * message.text when it is non-null, else the encoded form.
     */
    private fun writeMessage(message: JanusRequest): Boolean = messageCodec.encode(message).let { encoded ->
        logger.d("Sent - data: ${message.text ?: encoded}")
        webSocket?.send(encoded) ?: false
    }

    private fun handleMessage(text: String) {
        try {
            logger.d("Received - data: $text")
            // Decoding runs on the OkHttp callback thread. A decode failure is logged and the
            // frame is dropped; emitting happens in scope because emit suspends.
            val event = messageCodec.decode(text)
            scope.launch {
                events.emit(event)
            }
        } catch (e: Throwable) {
            logger.w("failed to decode $text", e)
        }
    }

    override fun connect(url: String) {
        // A call while already started is ignored. If a socket is still stored, only the state
        // changes to STARTING and no new socket is opened.
        if (state.value.isStarted) return
        logger.d("connect to $url")
        state.value = ConnectionState.STARTING
        if (webSocket == null) {
            val request = Request.Builder()
                .url(url)
                .header("Sec-WebSocket-Protocol", PROTOCOL_HEADER)
                .build()
            webSocket = client.newWebSocket(request, this)
        }
    }

    override fun reconnect(url: String) {
        logger.d("try rconnect to $url with state ${state.value}")
        // Nothing happens once disconnected. Otherwise the old socket is cleared before close, so
        // its later onClosed is ignored.
        if (state.value.isDisconnected) return
        webSocket?.let {
            // cancel for not send messages
            webSocket = null
            it.close(CONNECTION_CLOSING_STATUS, "reconnected")
            state.value = ConnectionState.RECONNECTING
        }
        connect(url)
    }

    override fun disconnect() {
        logger.d("Trying to disconnect from $webSocket with state ${state.value}")
        // The state always ends as IDLE. The brief DISCONNECTED value may be missed by collectors,
        // because StateFlow conflates updates.
        if (state.value.isDisconnected) return
        webSocket?.let {
            // cancel for not send messages
            webSocket = null
            state.value = ConnectionState.DISCONNECTED
            it.close(CONNECTION_CLOSING_STATUS, null)
        }
        state.value = ConnectionState.IDLE
    }
    override fun listenStringEvent(predicate: (JanusEvent) -> Boolean): Flow<String> = events.filter(predicate).map { it.text }
    override fun send(message: JanusRequest) {
        // Requests are silently dropped when not connected or when the codec rejects them; a write
        // exception is only logged.
        if (webSocket == null || state.value != ConnectionState.STARTED || !messageCodec.isValid(message)) {
            return
        } else {
            try {
                writeMessage(message)
            } catch (e: Exception) {
                logger.w("Failed to send $message", e)
            }
        }
    }

    override fun <T> listenEvent(
        serializer: ResponseSerializer<T>,
        predicate: (JanusEvent) -> Boolean
    ): Flow<T> = events.filter(predicate).mapNotNull { messageCodec.deserialize(it, serializer) }
    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (isCurrentSocket(webSocket))
            // Only onOpen moves the state to STARTED, so isConnected and send stay false until the
            // handshake completes.
            state.value = ConnectionState.STARTED
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (isCurrentSocket(webSocket))
            handleMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        if (isCurrentSocket(webSocket))
            handleMessage(bytes.toString())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        /* nop */
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        if (isCurrentSocket(webSocket)) {
            // A server-side close of the current socket clears it; closes of sockets already
            // replaced are ignored.
            this.webSocket = null
            state.value = ConnectionState.DISCONNECTED
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // cancel for not send messages
        webSocket.cancel()
        if (isCurrentSocket(webSocket)) {
            this.webSocket = null
            scope.launch {
                errors.emit(SocketException("error disconnect", t))
            }
            state.value = ConnectionState.ERROR
        }
    }

    private fun isCurrentSocket(socket: WebSocket): Boolean = socket === this.webSocket

    /**
     * Emits deserialized responses that the codec matches against the request. It fails fast with
     * SocketConnectionException when not connected, and with SocketTimeoutException when
     * awaitCloseWithTimeout reports the timeout.
     */
    override fun <T> sendRequest(
        message: JanusRequest,
        serializer: ResponseSerializer<T>,
        timeout: Long
    ): Flow<T> = channelFlow {
        if (isConnected.not()) {
            close(SocketConnectionException())
            return@channelFlow
        }
        // Started UNDISPATCHED so the events subscription exists before writeMessage runs.
        // Otherwise a fast reply could be emitted before subscription and lost, since events has
        // no replay.
        launch(start = CoroutineStart.UNDISPATCHED) {
            listenEvent(serializer = serializer) { messageCodec.matches(original = message, other = it) }
                .onEach {
                    send(it)
                    // with a timeout, the first matching response completes the request
                    if (timeout > 0) close()
                }
                .catch { close(SocketResponseException(message, throwable = it)) }
                .collect()
        }
        // The write result is ignored here, so a failed write surfaces only as a timeout.
        writeMessage(message)
        awaitCloseWithTimeout(timeout) {
            close(SocketTimeoutException(message, timeout))
        }
    }

    /**
     * Cold flow: the checks run on each collection in the order validity, connection, then write,
     * and it completes empty on success.
     */
    override fun sendRequestWithoutResponse(message: JanusRequest): Flow<Unit> = flow {
        if (messageCodec.isValid(message).not()) {
            throw SocketResponseException(message, "invalid message")
        } else if (isConnected.not()) {
            throw SocketConnectionException()
        } else if (writeMessage(message).not()) {
            throw SocketResponseException(message, "failed to send $message")
        }
    }

    companion object {
        private const val PROTOCOL_HEADER = "janus-protocol"
        /**
         * 1000 is the WebSocket normal-closure code.
         */
        private const val CONNECTION_CLOSING_STATUS = 1000
    }
}
