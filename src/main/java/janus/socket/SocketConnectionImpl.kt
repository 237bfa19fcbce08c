package janus.socket

import app.janus.connection.ConnectionState
import app.janus.connection.MeetingState
import app.call.media.NodeConnectionInfo
import app.janus.signaling.CreateRequest
import app.janus.signaling.DestroyRequest
import app.janus.event.JanusEvent
import janus.event.NodeEventInitialPayload
import app.util.asValueFlow
import app.util.launchCollect
import connection.AuthenticateCommand
import errors.MeetingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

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
    override suspend fun connect(connectionInfo: NodeConnectionInfo) =
        coroutineScope {
            // Socket state collectors are started first so reconnect handling is active before any
            // socket is asked to connect.
            collectSocketEvents(scope = this)

            //events from node
            nodeEventFlow(NamedEventFilter(event = "meeting-state"))
                .launchCollect(this, handler = meetingStateObserver())

            nodeSignalFlow("user-already-exists")
                .launchCollect(this, handler = userAlreadyExistsHandler())

            nodeEventFlow<Unit>(NamedEventFilter(event = "meeting-full"))
                .launchCollect(this, handler = meetingFullHandler())

            nodeSignalFlow("session-completed")
                .launchCollect(this, handler = sessionCompletedHandler())

            nodeEventFlow<Unit>(NamedEventFilter(event = "meeting-locked-v2"))
                .launchCollect(this, handler = meetingLockedHandler())

            nodeSignalFlow("join-request-declined")
                .launchCollect(this, handler = joinRequestDeclinedHandler())

            nodeSignalFlow("attendee-kicked-v2")
                .launchCollect(this, handler = attendeeKickedHandler())

            nodeSignalFlow("only-one-web-attendee")
                .launchCollect(this, handler = onlyOneWebAttendeeHandler())

            nodeSignalFlow("reset-only-one-web-attendee")
                .launchCollect(this, handler = resetOnlyOneWebAttendeeHandler())

            nodeSignalFlow("host-inactive")
                .launchCollect(this, handler = hostInactiveHandler())

            nodeSignalFlow("host-active")
                .launchCollect(this, handler = hostActiveHandler())

            //events from janus
            janusEventFlow(JanusNamedEventFilter(event = "timeout"))
                .launchCollect(this, handler = timeoutHandler())

            // Session events come through the JanusEventHandler filter before nodeEventHandler
            // sees them, so this collector lives and dies with the connect scope like the others.
            signalFishEventFlow(handler = JanusEventHandler())
                .launchCollect(this, handler = nodeEventHandler())

            // Every collector above is launched before the control info is published and the node
            // URL dispatched, so no state change or event from the new connection is missed.
            _control.value = connectionInfo
            nodeSocket.dispatchUrl(connectionInfo.nodeUrl)
        }

    override fun disconnect() {
        _control.value = null
        // Emitting a timeout for the current ping sends a DestroyRequest and clears the ping id,
        // which cancels the running latency ping flow through flatMapLatest.
        emitTimeout(_latencyPing.value)

        janusSocket.disconnect()
        nodeSocket.disconnect()
        belmeVanSocket.disconnect()
    }

    override fun initialize() {
        // Does nothing when no control info is set, so after disconnect() this never reopens
        // anything.
        _control.value?.nodeUrl?.run {
            belmeVanSocket.disconnect()
            janusSocket.disconnect()
            nodeSocket.unsubscribe(this)
        }
    }

    private fun collectSocketEvents(scope: CoroutineScope) {
        nodeSocket.state.logValue("Node state", "Node socket")
            .launchCollect(scope, handler = { state ->
                if (state == ConnectionState.ERROR) scheduleNodeReconnect()
            })

        janusSocket.state.logValue("Janus state", "Janus socket")
            .launchCollect(scope, handler = { state -> onJanusStateChange(state, scope) })

        belmeVanSocket.state.logValue("BelmeVan state", "BelmeVan socket")
            .launchCollect(scope, handler = { state -> onBelmeVanStateChange(state, scope) })

        _meetingState.asValueFlow().logValue("Meeting state", null)
            .launchCollect(scope, handler = meetingStateHandler())

        _awaitJoinRequest.asValueFlow().logValue("Await join request", null)
            .flatMapLatest { joinRequestFlow(it) }
            .launchIn(scope)

        requestErrors.logValue("Request error", null)
            .launchIn(scope)

        _mediaFlow.asValueFlow()
            .launchIn(scope)

        _control.asValueFlow()
            .launchIn(scope)

        // flatMapLatest cancels the previous ping flow whenever the ping id changes, including
        // when it becomes null.
        _latencyPing.asValueFlow()
            .flatMapLatest { latencyPingFlow(it) }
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
     * Returns false without sending anything when there is no ping id. The ping is cleared only if
     * it is still the current one, so an older id never clears a newer ping.
     */
    private fun emitTimeout(pingId: Long?): Boolean =
        pingId?.let {
            dispatchMessage(DestroyRequest(id = it))

            if (it == _latencyPing.value)
                _latencyPing.value = null

            true
        } ?: false

    private suspend fun onJanusStateChange(
        state: ConnectionState,
        scope: CoroutineScope
    ) {
        when (state) {
            ConnectionState.STARTED -> {
                //clean ping
                emitTimeout(_latencyPing.value)

                // Waits up to 10000 ms for the session to start. On success the attempt counter
                // resets and pinging starts every 15000 ms; on failure or timeout Janus is
                // reconnected with backoff.
                sendRequest<JanusEvent>(
                    CreateRequest(),
                    START_SESSION_TIMEOUT_MILLIS
                ).onEach {
                    val janusEventData = it.getContent<JanusEvent.Info.StartSuccess.Data>()
                    val eventStartSuccess = JanusEvent.Info.StartSuccess(data = janusEventData)

                    _sessionFlow.value = Session(
                        idJanus = eventStartSuccess.janusSessionId,
                        idHandler = eventStartSuccess.janusHandlerId,
                        attendantLoginInfo = eventStartSuccess.attendantLoginInfo,
                        meetingCode = eventStartSuccess.meetingCode,
                        callSetupId = eventStartSuccess.callSetupId
                    )

                    reconnectAttempts = 0
                    pingJanus(delayPeriod = 15000)
                }.catch {
                    logger.w("Failed to start session. Reconnect Janus", it, null)
                    reconnectJanus(withDelay = true)
                }.collect()

                // Runs after the request flow has finished, whether it succeeded or failed.
                scope.launch {
                    _sessionFlow.value = null

                    belmeVanSocket.unsubscribe(topic = belmeVanSocket.delegate.uri)
                    nodeSocket.disconnect()
                }
            }

            ConnectionState.ERROR -> {
                // The ping is dropped before reconnecting so no latency ping runs on the failed
                // socket.
                _latencyPing.value = null
                reconnectJanus(withDelay = true)
            }

            else -> Unit
        }
    }

    private fun onBelmeVanStateChange(state: ConnectionState, scope: CoroutineScope) {
        when (state) {
            ConnectionState.STARTED -> {
                // A pending reconnect job from an earlier disconnect is cancelled once BelmeVan is
                // up again.
                reconnectJob?.cancel()

                // Authentication is sent only while control info is present, and the meeting state
                // goes to INITIALIZING before the command is dispatched.
                _control.value?.run {
                    _meetingState.value = MeetingState.INITIALIZING

                    dispatchMessage(
                        AuthenticateCommand(
                            meetingCode = meetingCode,
                            authenticateInfo = attendantLoginInfo
                        )
                    )
                }

                // Undelivered messages are resent in a separate coroutine so the state collector
                // is not blocked.
                scope.launch {
                    resendUndelivered(belmeVanSocket)
                }
            }

            ConnectionState.DISCONNECTED,
            ConnectionState.ERROR -> {
                //schedule
                reconnectJob = scope.launch {
                    nodeSocket.disconnect()
                }
            }

            else -> Unit
        }
    }

    private suspend fun emitMeetingError(
        code: Int,
        message: String? = null,
        meetingState: MeetingState? = MeetingState.ERROR
    ) {
        _error.emit(MeetingException(status = code, errorMessage = message))
        // The error is emitted before the state changes. A null meetingState passed in sets the
        // state to null.
        _meetingState.value = meetingState
    }

    private suspend fun scheduleNodeReconnect() {
        // The delay grows with the attempt count. The counter is raised only after the wait and is
        // never reset here.
        val delayMillis = kotlin.coroutines.jvm.internal.b_2.p(nodeReconnectAttempts)
        logger.d(
            "Schedule node reconnect in $delayMillis, attempt $nodeReconnectAttempts"
        )
        delay(delayMillis)
        nodeReconnectAttempts++

        initialize()
    }

    private fun buildSocketUrl(initialPayload: NodeEventInitialPayload): String {
        val urlString = initialPayload.phoneInfo.url
        return if (urlString.startsWith("wss", ignoreCase = false))
            urlString
        else "wss://$urlString/8188"
    }

    private suspend fun reconnectJanus(withDelay: Boolean) {
        //reset attempts
        if (!withDelay) reconnectAttempts = 0

        val delayMillis = kotlin.coroutines.jvm.internal.b_2.p(reconnectAttempts)
        logger.d(
            "Schedule janus reconnect in $delayMillis, attempt $reconnectAttempts"
        )
        delay(delayMillis)

        // The reconnect happens only when control is STARTED and media info exists; otherwise the
        // attempt count stays the same.
        if (_controlState.value == ConnectionState.STARTED) {
            _mediaFlow.value?.run {
                reconnectAttempts++
                janusSocket.unsubscribe(topic = buildSocketUrl(initialPayload = this))
            }
        }
    }
}
