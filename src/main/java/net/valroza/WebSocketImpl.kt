/*
 * Wraps one OkHttp WebSocket as a connection manager that tracks a ConnectionState, turns incoming
 * frames into SocketEvent values and sends Request2 messages encoded by a SessionStore. Listener
 * callbacks act only when the socket passed in is the one currently held, so callbacks from a
 * replaced socket are ignored. Incoming frames go through handleMessage into the events flow,
 * which observeFiltered, observeIds and pollUntil read, while failures go to the errors flow.
 * dispatchUrl has to open the socket first, because sending needs the STARTED state.
 */
package net.valroza

import app.janus.connection.ConnectionState
import app.util.awaitCloseWithTimeout
import errors.AppException
import errors.InvalidResultException
import errors.NotConnectedException
import errors.TimeoutException
import janus.socket.ConnectionManager
import janus.socket.SessionStore
import kotlinx.serialization.KSerializer as ReaderWriter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import messages.Request2
import messages.SocketEvent

/**
 * The instance is its own listener, so every socket it opens reports back here; the dispatcher
 * backs the scope used for emitting into the flows.
 */
class WebSocketImpl(
    context: CoroutineDispatcher,
    private val client: OkHttpClient,
    private val logger: AppLogger,
    private val codec: SessionStore,
) : WebSocketListener(), ConnectionManager {
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {

    }

    fun getErrorEvents(): MutableSharedFlow<Throwable> = errors

    override fun getState(): StateFlow<ConnectionState> = state

    private var webSocket: WebSocket? = null

    /**
     * Moves IDLE to STARTING in dispatchUrl, then to STARTED in onOpen.
     */
    private val state = MutableStateFlow(ConnectionState.IDLE)
    private val errors = MutableSharedFlow<Throwable>()
    /**
     * Without replay, events emitted while nothing collects are lost, which is why pollUntil
     * subscribes before sending.
     */
    private val events = MutableSharedFlow<SocketEvent>()
    private val scope = CoroutineScope(context)

    /**
     * Needs both a held socket and STARTED, so a socket still in STARTING counts as not open.
     */
    private val isOpen
        get() = webSocket != null && state.value == ConnectionState.STARTED

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        if (isCurrentSocket(webSocket)) {
            this.webSocket = null
            state.value = ConnectionState.DISCONNECTED
        }
    }

    /**
     * Emission is launched because this callback cannot suspend.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        webSocket.cancel()
        if (isCurrentSocket(webSocket)) {
            this.webSocket = null
            scope.launch {
                getErrorEvents().emit(AppException("error disconnect", t))
            }
            state.value = ConnectionState.ERROR
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (isCurrentSocket(webSocket)) {
            handleMessage(text)
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        if (isCurrentSocket(webSocket)) {
            state.value = ConnectionState.STARTED
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        if (isCurrentSocket(webSocket)) {
            handleMessage(bytes.utf8())
        }
    }

    /**
     * Once unsubscribe or disconnect clears the field, late callbacks from the old socket fail
     * this check.
     */
    private fun isCurrentSocket(socket: WebSocket) = socket == webSocket

    /**
     * Gives false when no socket is held.
     */
    private fun sendMessage(message: Request2) = with(codec.getStringValue(message)) {
        logger.d("Sent - data: ${message.eventName() ?: this}")
        webSocket?.send(this) == true
    }

    /**
     * Decode failures are only logged, so one bad frame does not stop the listener.
     */
    private fun handleMessage(it: String) {
        runCatching {
            logger.d("Received - data: $it")
            val key = codec.getKey(it)
            scope.launch { events.emit(key) }
        }.onFailure { e -> logger.w("failed to decode $it", e) }
    }

    /**
     * An existing socket is reused rather than a second one being created.
     */
    override fun dispatchUrl(url: String) {
        if (state.value.isStarted) return
        logger.d("connect to $url")
        state.value = ConnectionState.STARTING
        webSocket = webSocket ?: client.newWebSocket(
            Request.Builder().url(url).header("Sec-WebSocket-Protocol", "janus-protocol").build(),
            this
        )
    }

    /**
     * Sends nothing when not open or when the codec has no value for the message.
     */
    override fun subscribe(message: Request2) {
        if (isOpen && codec.hasValue(message)) {
            try {
                sendMessage(message)
            } catch (e: Exception) {
                logger.w("Failed to send $message", e)
            }
        }
    }

    /**
     * Clears the field before closing, so the old socket's onClosed is ignored and dispatchUrl
     * builds a new socket.
     */
    override fun unsubscribe(url: String) {
        logger.d("try rconnect to $url with state ${state.value}")
        if (state.value.isDisconnected) return
        val oldSocket = webSocket
        if (oldSocket != null) {
            webSocket = null
            oldSocket.close(1000, "reconnected")
            state.value = ConnectionState.RECONNECTING
        }
        dispatchUrl(url)
    }

    /**
     * After any call that gets past the early return, the state ends as IDLE.
     */
    override fun disconnect() {
        logger.d("Trying to disconnect from $webSocket with state ${state.value}")
        if (state.value.isDisconnected) return
        val oldSocket = webSocket
        if (oldSocket != null) {
            webSocket = null
            state.value = ConnectionState.DISCONNECTED
            oldSocket.close(1000, null)
        }
        state.value = ConnectionState.IDLE
    }

    override fun <T> observeFiltered(serializer: ReaderWriter<T>, filter: (SocketEvent) -> Boolean) =
        events.filter(filter).mapNotNull { codec.getOrFetchItem(it, serializer) }

    override fun observeIds(filter: (SocketEvent) -> Boolean) = events.filter(filter).mapNotNull { it.payload }

    /**
     * Sending happens at collection time; the flow emits no items and fails with the matching
     * exception.
     */
    override fun  observeEvents(message: Request2) = flow<Unit> {
        if (!codec.hasValue(message)) throw InvalidResultException(message, "invalid message", cause = null)
        if (!isOpen) throw NotConnectedException()
        if (!sendMessage(message)) throw InvalidResultException(message, "failed to send $message", cause = null)
    }

    /**
     * Fails at once when not connected; otherwise it emits responses until closed.
     */
    override fun <T> pollUntil(message: Request2, serializer: ReaderWriter<T>, timeout: Long) = callbackFlow {
        if (!isOpen) {
            close(NotConnectedException())
            return@callbackFlow
        }
        // The observer is listening before the request is sent so a fast reply is not missed: it
        // starts undispatched, so it has subscribed when launch returns.
        launch(start = CoroutineStart.UNDISPATCHED) {
            // Only events for which codec.putValue accepts this message pass through.
            observeFiltered(serializer) { codec.putValue(message, it) }
                .onEach {
                    send(it)
                    // With a positive timeout the flow ends after the first matching response
                    if (timeout > 0) close()
                }.catch { close(InvalidResultException(message, cause = it)) }.collect()
        }
        // Sent only after the observer has subscribed.
        sendMessage(message)
        // For example, with a timeout of 5000, a matching reply closes the flow first; otherwise
        // the lambda closes it with a TimeoutException.
        awaitCloseWithTimeout(this, timeout) {
            close(TimeoutException(message, timeout))
        }
    }

    /**
     * Exposes the same flow as getErrorEvents, typed read-only.
     */
    override fun getError(): SharedFlow<Throwable> = errors
}
