package janus.socket

import app.call.media.LockHostInfo
import app.call.media.NodeConnectionInfo
import app.events.ClientEvent
import app.janus.connection.ConnectionState
import app.janus.connection.MeetingState
import app.janus.event.JanusEvent
import app.janus.event.JanusEventAck
import app.janus.event.JanusEventDataId
import app.janus.signaling.CreateRequest
import app.janus.signaling.DestroyRequest
import app.janus.signaling.KeepAliveRequest
import app.util.launchIn
import backoff.timerFlow
import connection.AuthenticateCommand
import errors.MeetingException
import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

class SocketConnectionImpl constructor(
    private val nodeSocket: ConnectionManager,
    private val janusSocket: ConnectionManager,
    private val belmeVanSocket: ConnectionManager,
) : SocketConnection(nodeSocket, janusSocket, belmeVanSocket) {

    companion object {
        private const val START_SESSION_TIMEOUT_MILLIS: Long = 10000
    }

    private var reconnectJob: Job? = null
    private var nodeReconnectAttempts = 0
    private var reconnectAttempts = 0

    //connection management entry point
    override suspend fun handleSession(connectionInfo: NodeConnectionInfo) =
        coroutineScope {
            // Socket state collectors are started first so reconnect handling is active before any
            // socket is asked to connect.
            collectSocketEvents(scope = this)

            //events from node
            listenNodeEvent(MeetingState.serializer(), NamedEventFilter("meeting-state"))
                .launchIn(this, MeetingStateObserver(this@SocketConnectionImpl)::invoke)

            nodeSignalFlow("user-already-exists")
                .launchIn(this, MeetingStringEventForwarder(this@SocketConnectionImpl)::invoke)

            nodeSignalFlow("meeting-full")
                .launchIn(this) { notifyMeetingEvent(1) }

            nodeSignalFlow("session-completed")
                .launchIn(this, ForwardStringEventObserver(this@SocketConnectionImpl)::invoke)

            listenNodeEvent(LockHostInfo.serializer(), NamedEventFilter("meeting-locked-v2"))
                .launchIn(this, StreamStateObserver(this@SocketConnectionImpl)::invoke)

            nodeSignalFlow("join-request-declined")
                .launchIn(this, ForceCloseHandler(this@SocketConnectionImpl)::invoke)

            nodeSignalFlow("attendee-kicked-v2")
                .launchIn(this, MeetingEventsJoinLambda(this@SocketConnectionImpl))

            nodeSignalFlow("only-one-web-attendee")
                .launchIn(this) { observeMeetingEndingEvents(this@SocketConnectionImpl) }

            nodeSignalFlow("reset-only-one-web-attendee")
                .launchIn(this, MeetingEndingEventsCollector(this@SocketConnectionImpl)::invoke)

            nodeSignalFlow("host-inactive")
                .launchIn(this) { observeMeetingEndingEventsHostInactive(this@SocketConnectionImpl) }

            nodeSignalFlow("host-active")
                .launchIn(this) { observeMeetingEndingEventsClear(this@SocketConnectionImpl) }

            //events from janus
            listenJanusEvent(JanusEvent.serializer(), FilteredEventPredicate { it.janus == "timeout" })
                .launchIn(this) { observeJanusEventsTimeout(this@SocketConnectionImpl, it) }

            // Session errors (code 458, session not found) mean the server lost the session.
            listenJanusEvent(JanusEvent.serializer(), DefaultSessionManager())
                .launchIn(this) { observeJanusEventsDead(this@SocketConnectionImpl, it) }

            // Every collector above is launched before the control info is published and the node
            // URL dispatched, so no state change or event from the new connection is missed.
            sessionFlow.value = connectionInfo
            nodeSocket.dispatchUrl(connectionInfo.url)
        }

    override fun resetOutgoing() {
        sessionFlow.value = null
        // Emitting a timeout for the current session sends a DestroyRequest and clears the session
        // id, which cancels the running keep-alive flow through flatMapLatest.
        emitTimeout(latencyFlow.value)

        janusSocket.disconnect()
        nodeSocket.disconnect()
        belmeVanSocket.disconnect()
    }

    override fun initialize() {
        // Does nothing when no control info is set, so after resetOutgoing() this never reopens
        // anything.
        sessionFlow.value?.url?.run {
            belmeVanSocket.disconnect()
            janusSocket.disconnect()
            nodeSocket.unsubscribe(this)
        }
    }

    private fun nodeSignalFlow(event: String): Flow<String> = observeTopic(event)

    private fun collectSocketEvents(scope: CoroutineScope) {
        nodeSocket.state.logValue("Node state", "Node socket")
            .launchIn(scope) { state -> onNodeStateChange(state, scope) }

        janusSocket.state.logValue("Janus state", "Janus socket")
            .launchIn(scope, MeetingStatesHandler(this, scope))

        belmeVanSocket.state.logValue("BelmeVan state", "BelmeVan socket")
            .launchIn(scope) { state ->
                if (state == ConnectionState.STARTED) scope.launch { resendUndelivered(belmeVanSocket) }
            }

        connectionState.logValue("Meeting state", null)
            .launchIn(scope, MeetingStateChangeReference(this))

        // While a join request waits for the host, the wait is given five minutes at most.
        connectedFlag.logValue("Await join request", null)
            .flatMapLatest(MeetingStatesFlatMapLatest(this))
            .launchIn(scope)

        errorEvents.logValue("Request error", null)
            .launchIn(scope)

        // flatMapLatest cancels the previous keep-alive flow whenever the session id changes,
        // including when it becomes null; a failed keep-alive ends only its own session's flow.
        latencyFlow
            .flatMapLatest(MeetingStatesFlatMapWithId(this))
            .launchIn(scope)
    }

    private fun <T> Flow<T>.logValue(name: String, tag: String?): Flow<T> =
        onEach { value ->
            if (value is Throwable) {
                logger.w("$name: $value", value, tag)
            } else {
                logger.d("$name: $value", null, tag)
            }
        }

    /**
     * Returns false without sending anything when there is no session id. The id is cleared only if
     * it is still the current one, so an older id never clears a newer session.
     */
    private fun emitTimeout(sessionId: Long?): Boolean =
        sessionId?.let {
            dispatchMessage(DestroyRequest(it))

            if (it == latencyFlow.value)
                latencyFlow.value = null

            true
        } ?: false

    /**
     * True when [sessionId] is the current session, which is then forgotten.
     */
    fun handleTimeoutValue(sessionId: Long?): Boolean {
        if (sessionId == null || sessionId != latencyFlow.value) return false
        latencyFlow.value = null
        return true
    }

    private suspend fun onNodeStateChange(state: ConnectionState, scope: CoroutineScope) {
        when (state) {
            ConnectionState.STARTED -> {
                // A pending reconnect job from an earlier disconnect is cancelled once the node
                // socket is up again.
                reconnectJob?.cancel()
                nodeReconnectAttempts = 0

                // Authentication is sent only while control info is present, and the meeting state
                // goes to INITIALIZING before the command is dispatched.
                sessionFlow.value?.run {
                    connectionState.value = MeetingState.INITIALIZING

                    dispatchMessage(
                        AuthenticateCommand(
                            meetingCode,
                            attendantLoginInfo
                        )
                    )
                }
            }

            ConnectionState.DISCONNECTED,
            ConnectionState.ERROR -> {
                //schedule
                if (sessionFlow.value != null) {
                    reconnectJob = scope.launch { reconnectDelayed() }
                }
            }

            else -> Unit
        }
    }

    suspend fun onJanusStateChange(
        state: ConnectionState,
        scope: CoroutineScope
    ) {
        when (state) {
            ConnectionState.STARTED -> {
                //clean session
                emitTimeout(latencyFlow.value)

                // Waits up to 10000 ms for the session to start. On success the attempt counter
                // resets and the keep-alive starts; on failure or timeout Janus is reconnected
                // with backoff.
                sendRequest(CreateRequest(), JanusEventDataId.serializer(), START_SESSION_TIMEOUT_MILLIS)
                    .onEach(StartSessionSuccessHandler(this)::invoke)
                    .catch { StartSessionErrorHandler(this@SocketConnectionImpl).invoke(it) }
                    .collect()
            }

            ConnectionState.ERROR -> {
                // The session is dropped before reconnecting so no keep-alive runs on the failed
                // socket.
                latencyFlow.value = null
                scope.launch { reconnectJanus(withDelay = true) }
            }

            else -> Unit
        }
    }

    suspend fun notifyMeetingEvent(
        code: Int,
        message: String? = null,
        connectionState: MeetingState? = MeetingState.ERROR
    ) {
        notificationEvents.emit(MeetingException(code, message))
        // The error is emitted before the state changes.
        if (connectionState != null) this.connectionState.value = connectionState
    }

    suspend fun leaveMeeting(code: Int, message: String? = null) = notifyMeetingEvent(code, message)

    fun resetJanusAttempts() {
        reconnectAttempts = 0
    }

    suspend fun reconnectJanusAsync(withDelay: Boolean) = reconnectJanus(withDelay)

    suspend fun reconnectDelayed() {
        // The delay grows with the attempt count; a started node socket sets the count back to 0.
        val delayMillis = timerFlow(nodeReconnectAttempts)
        logger.d(
            "Schedule node reconnect in $delayMillis, attempt $nodeReconnectAttempts"
        )
        delay(delayMillis)
        nodeReconnectAttempts++

        initialize()
    }

    fun resolveSocketUrl(initialPayload: NodeEventInitialPayload): String {
        val urlString = initialPayload.phoneInfo.server
        return if (urlString.startsWith("wss", ignoreCase = false))
            urlString
        else "wss://$urlString/8188"
    }

    fun getBelmeVanSocket() = belmeVanSocket

    /**
     * Asks the node for the initial payload (SignalingMessage(8), "initial-payload") and waits
     * 10000 ms at most for its ack.
     */
    fun requestInitialPayload(): Flow<NodeEventInitialPayload> =
        sendRequest(object : ClientEvent<Any?>("initial-payload", null) {}, NodeEventInitialPayload.serializer(), 10000L)

    suspend fun reconnectJanus(withDelay: Boolean = false) {
        //reset attempts
        if (!withDelay) reconnectAttempts = 0

        val delayMillis = timerFlow(reconnectAttempts)
        logger.d(
            "Schedule janus reconnect in $delayMillis, attempt $reconnectAttempts"
        )
        delay(delayMillis)

        // The reconnect happens only when the node socket is STARTED and media info exists;
        // otherwise the attempt count stays the same.
        if (controlState.value == ConnectionState.STARTED) {
            mediaFlow.value?.run {
                reconnectAttempts++
                janusSocket.unsubscribe(resolveSocketUrl(this))
            }
        }
    }
}
