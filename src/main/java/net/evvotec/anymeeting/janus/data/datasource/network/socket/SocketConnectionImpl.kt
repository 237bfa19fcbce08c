/*
 * Coordinates three socket links for a meeting: a node link, a Janus link and a BelmeVan link.
 * connect starts observers on the socket states and on node and Janus events, then opens the node
 * link. When the node link reports STARTED, claim data is sent; when Janus reports STARTED, the
 * stored session id is either reclaimed or a new session is created. Node drops and errors
 * schedule a delayed reconnect through onDisconnect, while Janus errors, timeouts and
 * session-issue codes go through reconnectJanus, each path with its own attempt counter fed to
 * timerFlow for the delay. Node events that end the meeting become MeetingError emissions and move
 * meetingState to ERROR, which releases the claimed session.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import backoff.timerFlow
import janus.JanusServerInfo
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer
import meeting.Info
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.janus.JanusErrorCodes
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import node.ClaimData
import request.ClaimRequest
import request.CreateSessionRequest
import response.ClaimResponse
import response.CreateSessionResponse
import socket.SocketClient

/**
 * reclaimEnabled decides whether a stored Janus session id is claimed again after a Janus
 * reconnect or released when the node link drops.
 */
internal class SocketConnectionImpl(
    private val nodeSocket: SocketClient,
    private val janusSocket: SocketClient,
    internal val belmeVanSocket: SocketClient,
    private val reclaimEnabled: Boolean
) : SocketConnection(nodeSocket, janusSocket, belmeVanSocket) {

    /**
     * Backoff step for node reconnects: it is passed to timerFlow, incremented after each delayed
     * reconnect and reset to 0 when the node link reports STARTED.
     */
    private var nodeReconnectAttempts = 0
    /**
     * Backoff step for Janus reconnects: it grows in reconnectJanus only when the socket itself is
     * reconnected, and it returns to 0 on Janus STARTED, on a claim response or on a non-upgrade
     * reconnect.
     */
    private var janusReconnectAttempts = 0
    /**
     * Holds the pending delayed node reconnect, so a STARTED state that arrives while it is
     * waiting can cancel it.
     */
    private var nodeStateJob: Job? = null

    override suspend fun connect(info: Info) {
        coroutineScope {
            // Observers start before connectionInfo is set and the node link opens, so the first
            // state changes are seen. Because coroutineScope waits for its children, connect stays
            // suspended while the observers run.
            observeMeetingStates(this)
            observeMeetingEvents(this)
            observeMeetingEndingEvents(this)
            observeJanusEvents(this)
            // Set before connecting, because the STARTED handler reads it to send ClaimData.
            connectionInfo.value = info
            nodeSocket.connect(info.nodeUrl)
        }
    }

    override fun onDisconnect() {
        // This does nothing once connectionInfo is null, as after resetMessages, so a delayed
        // reconnect that fires after a reset does not reopen the node link.
        connectionInfo.value?.nodeUrl?.let { url ->
            belmeVanSocket.disconnect()
            if (!reclaimEnabled) {
                releaseClaimed()
            }
            janusSocket.disconnect()
            nodeSocket.reconnect(url)
        }
    }

    override fun resetMessages() {
        connectionInfo.value = null
        // The claimed session is released before any socket is shut down.
        releaseClaimed()
        janusSocket.disconnect()
        nodeSocket.disconnect()
        belmeVanSocket.disconnect()
    }

    private fun observeMeetingStates(scope: CoroutineScope) {
        nodeSocket.state.logValue("Node state", "Node socket")
            .launchIn(scope) { state -> onNodeStateChange(state, scope) }
        janusSocket.state.logValue("Janus state", "Janus socket")
            .launchIn(scope) { state -> onJanusStateChange(state, scope) }
        belmeVanSocket.state.logValue("BelmeVan state", "BelmeVan socket")
            .launchIn(scope) { state ->
                if (state == ConnectionState.ERROR) {
                    // An error on the BelmeVan socket is handled by reconnecting the node link,
                    // which reconnects BelmeVan too.
                    scope.launch { reconnectDelayed() }
                }
            }
        // Any move to ERROR, for example from emitMeetingError, releases the claimed Janus
        // session.
        meetingState.resetOnCompletionWithCurrent().logValue("Meeting state", null)
            .launchIn(scope) { state ->
                if (state == MeetingState.ERROR) {
                    releaseClaimed()
                }
            }
        awaitingJoinRequest.resetOnCompletionWithCurrent().logValue("Await join request", null)
            .flatMapLatest { awaiting ->
                flow<Unit> {
                    // While a join request is pending, the BelmeVan socket is closed;
                    // flatMapLatest drops the work for the old value when a newer one arrives.
                    if (awaiting) {
                        belmeVanSocket.disconnect()
                    }
                }
            }
            .launchIn(scope)
        handles.logValue("Request error", null).launchIn(scope)
        janusServer.resetOnCompletionWithCurrent().launchIn(scope)
        connectionInfo.resetOnCompletionWithCurrent().launchIn(scope)
        sessionId.resetOnCompletionWithCurrent()
            .flatMapLatest { id -> if (id == null) emptyFlow() else flowOf(id) }
            .launchIn(scope)
    }

    private fun observeMeetingEvents(scope: CoroutineScope) {
        // Each of these node events ends the meeting with its own MeetingError type; see
        // emitMeetingError for the state change.
        listenNodeEvent(NodeMessageFilter("meeting-state"))
            .launchIn(scope) { emitMeetingError(MeetingError.Type.MEETING_ENDED) }
        nodeEvent("user-already-exists")
            .launchIn(scope) { emitMeetingError(MeetingError.Type.USER_ALREADY_EXISTS) }
        listenNodeEvent(NodeMessageFilter("meeting-full"))
            .launchIn(scope) { emitMeetingError(MeetingError.Type.MEETING_FULL) }
        nodeEvent("session-completed")
            .launchIn(scope) { emitMeetingError(MeetingError.Type.SESSION_COMPLETED) }
        listenNodeEvent(NodeMessageFilter("meeting-locked-v2"))
            .launchIn(scope) { emitMeetingError(MeetingError.Type.MEETING_LOCKED) }
        nodeEvent("join-request-declined")
            .launchIn(scope) { emitMeetingError(MeetingError.Type.JOIN_REQUEST_DECLINED) }
        nodeEvent("attendee-kicked-v2")
            .launchIn(scope) { emitMeetingError(MeetingError.Type.ATTENDEE_KICKED) }
    }

    private fun observeMeetingEndingEvents(scope: CoroutineScope) {
        // These events come in set and reset pairs, each toggling one flag.
        nodeEvent("only-one-web-attendee").launchIn(scope) { onlyOneWebAttendee.value = true }
        nodeEvent("reset-only-one-web-attendee").launchIn(scope) { onlyOneWebAttendee.value = false }
        nodeEvent("host-inactive").launchIn(scope) { hostInactive.value = true }
        nodeEvent("host-active").launchIn(scope) { hostInactive.value = false }
    }

    private fun observeJanusEvents(scope: CoroutineScope) {
        val messageFilter = JanusMessageFilter("timeout")
        // On a timeout the session id is kept, so with reclaimEnabled the Janus STARTED that
        // follows claims the same session again.
        listenJanusEvent(messageFilter).launchIn(scope) {
            reconnectJanus(upgrade = true, claimed = false, reclaim = false)
        }
        val errorFilter = JanusErrorsFilter(sessionIssueCodes)
        // Session-issue error codes mark the session as claimed, so reconnectJanus clears
        // sessionId and the next Janus STARTED creates a fresh session.
        listenJanusEvent(errorFilter).launchIn(scope) {
            reconnectJanus(upgrade = true, claimed = true, reclaim = false)
        }
    }

    private fun JanusServerInfo.toWebSocketUrl(): String {
        val baseUrl = endpoint.url
        return when {
            // A URL that already starts with "wss" is used unchanged.
            baseUrl.startsWith("wss") -> baseUrl
            else -> "wss://$baseUrl/8188"
        }
    }

    /**
     * The default reads the current session id at call time. The result is false when there was no
     * id and true when a release was sent.
     */
    private fun releaseClaimed(sessionId: Long? = this.sessionId.value): Boolean {
        return if (sessionId == null) {
            false
        } else {
            // Type 1 releases the claimed session
            send(ClaimRequest(sessionId, 1))
            // sessionId is cleared only when the released id is still the current one, so
            // releasing an older id does not drop a newer session.
            if (sessionId == this.sessionId.value) {
                this.sessionId.value = null
            }
            true
        }
    }

    private fun onNodeStateChange(state: ConnectionState, coroutineScope: CoroutineScope) {
        when (state) {
            ConnectionState.STARTED -> {
                // Cancels a delayed reconnect that may still be waiting, since the link is already
                // up.
                nodeStateJob?.cancel()
                // Without connection info no claim is sent and meetingState is left unchanged.
                connectionInfo.value?.let { info ->
                    meetingState.value = MeetingState.INITIALIZING
                    send(ClaimData(info.meetingId, info.userId))
                }
                coroutineScope.launch { nodeReconnectAttempts = 0 }
            }
            ConnectionState.DISCONNECTED,
            ConnectionState.ERROR -> nodeStateJob = coroutineScope.launch { reconnectDelayed() }
            else -> Unit
        }
    }

    private suspend fun onJanusStateChange(state: ConnectionState, coroutineScope: CoroutineScope) {
        when (state) {
            ConnectionState.STARTED -> {
                if (reclaimEnabled && sessionId.value != null) {
                    reclaimJanusSession()
                } else {
                    startJanusSession()
                }
            }
            // Returns early so the attempt counter is not reset on an error, and the upgrade flag
            // keeps the backoff growing.
            ConnectionState.ERROR -> {
                reconnectJanus(
                    upgrade = true,
                    claimed = true,
                    reclaim = true
                )
                return
            }
            else -> return
        }
        coroutineScope.launch { janusReconnectAttempts = 0 }
    }

    private suspend fun startJanusSession() {
        // Any previously claimed session is released before a new one is requested.
        releaseClaimed()
        val request = CreateSessionRequest()
        // Serializer lookup failures are wrapped in SocketException, and any exception is handed
        // to errorFlow, so failures go through the same pipeline as responses.
        val responses: Flow<Any?> = try {
            val responseSerializer = try {
                serializer(JsonParser.json.serializersModule, typeOf<CreateSessionResponse>())
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            sendRequest(request, responseSerializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Each response stores the new session id. A failure reconnects Janus without clearing
        // sessionId.
        responses
            .onEach { response -> sessionId.value = (response as CreateSessionResponse).sessionId }
            .catch { reconnectJanus(upgrade = true, claimed = false, reclaim = false) }
            .collect()
    }

    private suspend fun emitMeetingError(
        reason: MeetingError.Type,
        message: String? = null,
        meeting: MeetingState = MeetingState.ERROR
    ) {
        // The error is emitted before the state changes. With the default ERROR state, the
        // meetingState observer then releases the claimed session.
        errors.emit(MeetingError(reason, message))
        meetingState.value = meeting
    }

    private suspend fun reconnectDelayed() {
        // The counter is read before it is incremented, so the first reconnect uses timerFlow(0),
        // the next timerFlow(1), and so on until node STARTED resets it.
        val delayMs = timerFlow(nodeReconnectAttempts)
        logger.d("Schedule node reconnect in $delayMs, attempt $nodeReconnectAttempts")
        delay(delayMs)
        nodeReconnectAttempts++
        onDisconnect()
    }

    private suspend fun reconnectJanus(upgrade: Boolean = false, claimed: Boolean = false, reclaim: Boolean = true) {
        // With upgrade false the backoff restarts at step 0; with upgrade true it continues from
        // the current step, for example timerFlow(2) and then step 3.
        if (upgrade.not()) {
            janusReconnectAttempts = 0
        }
        val delayMs = timerFlow(janusReconnectAttempts)
        logger.d("Schedule janus reconnect in $delayMs, attempt $janusReconnectAttempts")
        delay(delayMs)
        // After the delay, the method gives up unless the connection is STARTED and a Janus server
        // is known.
        if (connected.value != ConnectionState.STARTED) {
            return
        }
        val server = janusServer.value ?: return
        // The reclaim branch leaves the counter unchanged; only a real socket reconnect increments
        // it.
        if (reclaimEnabled && sessionId.value != null && reclaim) {
            reclaimJanusSession()
        } else {
            // Clearing sessionId here makes the next Janus STARTED create a new session instead of
            // reclaiming the old one.
            if (claimed) {
                sessionId.value = null
            }
            janusReconnectAttempts++
            janusSocket.reconnect(server.toWebSocketUrl())
        }
    }

    private suspend fun reclaimJanusSession(timeout: Long = 10_000) {
        val id = sessionId.value ?: return
        logger.d("Send claim request")
        // Type 0 claims the existing session
        val request = ClaimRequest(id, 0)
        val responses: Flow<Any?> = try {
            val responseSerializer = try {
                serializer(JsonParser.json.serializersModule, typeOf<ClaimResponse>())
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            sendRequest(request, responseSerializer, timeout)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Any response resets the Janus backoff. A failure reconnects with claimed set and reclaim
        // off, which drops the session id so that a new session is created next.
        responses
            .onEach { janusReconnectAttempts = 0 }
            .catch { reconnectJanus(upgrade = true, claimed = true, reclaim = false) }
            .collect()
    }

    /**
     * Throwable values are logged as warnings together with the throwable; all other values are
     * logged at debug level.
     */
    private fun <T> Flow<T>.logValue(name: String, tag: String?): Flow<T> {
        return onEach { value ->
            when (value) {
                is Throwable -> logger.w("$name: $value", value, tag)
                else -> logger.d("$name: $value", null, tag)
            }
        }
    }

    companion object {
        const val NO_ERROR_CODE = 0

        @Deprecated("")
        private val sessionIssueCodes: ArrayList<Int>

        init {
            // The codes are taken once from every SessionIssue entry, and observeJanusEvents
            // matches Janus errors against them.
            val list = JanusErrorCodes.SessionIssue.values().map { issue -> issue.code }
            sessionIssueCodes = ArrayList(list)
        }
    }
}
