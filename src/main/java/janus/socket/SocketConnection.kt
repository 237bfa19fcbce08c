/*
 * Routes outgoing requests over three ConnectionManager channels (control, janus, plugin) and
 * exposes their states, errors and filtered events as flows. routeOf decides both whether a
 * request may go out and which channel carries it, stamping plugin requests with a transaction id
 * along the way. Each send method echoes the request into outgoingMessages on completion. Requests
 * that fail with NotConnectedException when retry is asked for are queued per channel and replayed
 * in order by resendUndelivered, while subclasses supply session handling and initialization.
 */
package janus.socket

import app.janus.connection.ConnectionState
import app.janus.connection.MeetingState
import errors.InvalidResultException
import errors.LeaveReason
import errors.MeetingException
import errors.NotConnectedException
import errors.RequestException2
import app.events.MessageEvent
import belmevan.BelmeVanEvent2
import kotlinx.serialization.KSerializer as ReaderWriter
import kotlinx.serialization.serializer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import app.call.media.NodeConnectionInfo
import net.evvotec.logger.LoggerFactory
import janus.event.NodeEventInitialPayload
import app.janus.data.PluginRequest
import messages.Request2
import app.janus.signaling.CreateRequest
import app.util.createSharedFlow
import app.util.errorFlow
import app.util.logErrors
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

abstract class SocketConnection(
    private val controlChannel: ConnectionManager,
    private val janusChannel: ConnectionManager,
    private val pluginChannel: ConnectionManager
) {
    val logger = LoggerFactory.createLogger(
        "SocketConnection",
        "Meeting connection"
    )


    val controlState = controlChannel.state
    val controlError = controlChannel.error

    val janusState = janusChannel.state
    val janusError = janusChannel.error

    val pluginState = pluginChannel.state

    /**
     * Control state wins unless it is STARTED, and then janus state refines it: control STARTED
     * with janus IDLE yields STARTING, with janus DISCONNECTED yields ERROR, and any other janus
     * state passes through unchanged.
     */
    val combinedState = combine(controlState, janusState) { nodeEvent, janusState ->
        var state = nodeEvent
        if (nodeEvent == ConnectionState.STARTED) {
            state = when (janusState) {
                ConnectionState.IDLE -> ConnectionState.STARTING
                ConnectionState.DISCONNECTED -> ConnectionState.ERROR
                else -> janusState
            }
        }
        return@combine state
    }

    val connectionState = MutableStateFlow(MeetingState.UNKNOWN)
    val connectedFlag = MutableStateFlow(false)

    val notificationEvents = MutableSharedFlow<MeetingException>()

    val errorEvents = MutableSharedFlow<RequestException2>()

    /** Why the meeting may end for this attendee (alone in it, host inactive); null when that passed. */
    val responseEvents = MutableSharedFlow<LeaveReason?>()

    val latencyFlow = MutableStateFlow<Long?>(null)

    abstract suspend fun handleSession(sessionInfo: NodeConnectionInfo)
    abstract fun initialize()

    fun getJanusSocket() = janusChannel

    fun getNodeSocket() = controlChannel

    val sessionFlow = MutableStateFlow<NodeConnectionInfo?>(null)
    val mediaFlow = MutableStateFlow<NodeEventInitialPayload?>(null)


    private val sessionId = UUID.randomUUID().toString()
    /**
     * Starts at 1, so the first transaction id is sessionId followed by "1", then "2", and so on,
     * each unique within this instance.
     */
    private val requestCounter = AtomicInteger(1)

    val outgoingMessages = createSharedFlow<Request2>(1)
    /**
     * One queue per channel, guarded by synchronizing on this map in both
     * sendRequestWithoutResponse and resendUndelivered.
     */
    private val undeliveredMessages = mutableMapOf(
        controlChannel to mutableListOf<Request2>(),
        janusChannel to mutableListOf<Request2>(),
        pluginChannel to mutableListOf<Request2>()
    )

    private fun assignRequestId(request: PluginRequest<*>) {
        if (request.header.transaction == null) {
            // Only a missing transaction is filled, so a caller-set id is kept and resending a
            // queued request does not change its id.
            request.header.transaction = sessionId + requestCounter.getAndIncrement()
        }
    }


    // Picks the channel for a message, or null when it cannot be sent.
    private fun routeOf(request: Request2): ConnectionManager? {
        val isControlMessage = request is MessageEvent<*>
        val canBeSent = when {
            isControlMessage || request is BelmeVanEvent2 -> true
            // A plugin request passes only if it is a CreateRequest or its header sessionId equals
            // the current latencyFlow value. Any other plugin request is dropped, and the id is
            // assigned only here, during routing.
            request is PluginRequest<*> && (request is CreateRequest || latencyFlow.value == request.header.sessionId) -> {
                assignRequestId(request)
                true
            }

            else -> false
        }
        if (!canBeSent) return null
        // MessageEvent is tested first, so a request that is also a PluginRequest or
        // BelmeVanEvent2 still goes to the control channel.
        return when {
            isControlMessage -> controlChannel
            request is PluginRequest<*> -> janusChannel
            request is BelmeVanEvent2 -> pluginChannel
            else -> throw IllegalArgumentException("unknown message")
        }
    }

    suspend fun resendUndelivered(channel: ConnectionManager) {
        val failures = undeliveredMessages[channel] ?: return
        var stopped = false
        // Takes one request at a time under the lock, so requests queued during the resend are
        // picked up too. The loop ends when the queue is empty or a send has failed.
        flow {
            while (!stopped) {
                val value = synchronized(undeliveredMessages) {
                    if (failures.isEmpty()) null else failures.removeAt(0)
                } ?: break
                emit(value)
            }
        }.onEach { request ->
            sendRequestWithoutResponse(request)
                .catch {
                    // Putting the failed request back at the head keeps the original order, and
                    // setting stopped leaves the rest queued for the next call.
                    synchronized(undeliveredMessages) { failures.add(0, request) }
                    stopped = true
                }
                .collect()
        }.logErrors(logger).collect()
    }

    /**
     * Fire and forget: a null or unroutable message is silently ignored, and tryEmit does not
     * suspend.
     */
    fun dispatchMessage(message: Request2?) {
        if (message == null) return
        val channel = routeOf(message) ?: return
        channel.subscribe(message)
        outgoingMessages.tryEmit(message)
    }

    fun <T> sendRequest(message: Request2, reader: ReaderWriter<T>, expiryMillis: Long): Flow<T> {
        val transport = routeOf(message)
            ?: return errorFlow(InvalidResultException(message, "cannot be sent", cause = null))
        // onCompletion runs on success, failure or cancellation alike, so the request is echoed
        // even when polling fails.
        return transport
            .pollUntil(message, reader, expiryMillis)
            .onCompletion { outgoingMessages.emit(message) }
    }

    fun sendRequestWithoutResponse(message: Request2?, retryOnError: Boolean = false): Flow<Unit> {
        if (message != null) {
            val transport = routeOf(message)
            if (transport != null) {
                return transport.observeEvents(message)
                    .catch { error ->
                        if (!retryOnError || error !is NotConnectedException) throw error
                        synchronized(undeliveredMessages) { undeliveredMessages[transport]?.add(message) }
                    }
                    .onCompletion { outgoingMessages.emit(message) }
            }
        }
        // Also reached for a null message, which is wrapped into the InvalidResultException as is.
        return errorFlow(InvalidResultException(message, "cannot be sent", cause = null))
    }

    /**
     * Any error ends the flow silently, without reaching the collector.
     */
    fun <T> listenJanusEvent(reader: ReaderWriter<T>, filter: FilteredEventPredicate) =
        janusChannel.observeFiltered(reader, filter).catch { }

    fun <T> listenNodeEvent(reader: ReaderWriter<T>, filter: TypedEventFilter) =
        controlChannel.observeFiltered(reader, filter).catch { }

    /** As listenJanusEvent and listenNodeEvent, with the event type given as the type argument. */
    inline fun <reified T> listenJanusEvent(filter: FilteredEventPredicate): Flow<T> = listenJanusEvent(serializer<T>(), filter)

    inline fun <reified T> listenNodeEvent(filter: TypedEventFilter): Flow<T> = listenNodeEvent(serializer<T>(), filter)

    /**
     * Clearing the replay cache stops new collectors from receiving the last sent request.
     */
    open fun resetOutgoing() {
        outgoingMessages.resetReplayCache()
    }


    fun observeTopic(topic: String) = controlChannel.observeIds(NamedEventFilter(topic))

    /**
     * Null until a session has been stored in sessionFlow.
     */
    fun getCurrentSession() = sessionFlow.value?.attendantLoginInfo
}
