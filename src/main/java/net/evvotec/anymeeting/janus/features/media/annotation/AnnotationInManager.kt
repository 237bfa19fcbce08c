/*
 * Accepts incoming annotation peer connections while the current user is sharing their screen, and
 * relays their annotation events. `init` must run before `start`, because it sets the three
 * lateinit flows that `start`'s pipelines read. `start` launches several collectors in one scope.
 * They request annotations and report the running flag over the socket, and add a connection for
 * each connection-request node event while the user's content runs. They also start or stop
 * connections as the `connections` set changes, drop disposed ones, and merge every connection's
 * events into `eventsFlow`.
 */
package net.evvotec.anymeeting.janus.features.media.annotation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionAnnotationIn
import net.evvotec.anymeeting.janus.util.addItem
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.createSharedFlow
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.filterItems
import net.evvotec.anymeeting.janus.util.flattenToList
import net.evvotec.anymeeting.janus.util.mapItemsNotNull
import net.evvotec.anymeeting.janus.util.onItemsChanged
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.switchMapNotNull
import net.evvotec.anymeeting.janus.util.toListFlow
import net.evvotec.anymeeting.janus.features.media.video.screenshare.IScreenshareInManager
import net.evvotec.anymeeting.janus.features.media.video.screenshare.IScreenshareOutManager
import net.evvotec.anymeeting.janus.features.media.annotation.IAnnotationOutManager
import net.evvotec.anymeeting.janus.data.model.attendee.ContentState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord
import component.IComponent
import model.AnnotationConnectionRequest
import model.ScreenshareContent
import message.AnnotationsStateMessage
import message.RequestAnnotationsMessage

class AnnotationInManager(
    private val socketConnection: SocketConnection,
    private val rtcConnectionFactory: RtcConnectionFactory
): IAnnotationInManager {

    private lateinit var screenshareRequests: Flow<ActiveSessionRecord>
    private lateinit var currentUserContent: Flow<ScreenshareContent?>
    private lateinit var outgoingEnabled: Flow<Boolean>

    val connections: MutableStateFlow<Set<PeerConnectionAnnotationIn>> = MutableStateFlow(setOf())

    override val connectionsFlow get() = connections
    private val running = MutableStateFlow(false)
    override val eventsFlow: MutableSharedFlow<Any> = createSharedFlow(1)

    /**
     * Each of the three component types must be in the list: when one is absent, `firstOrNull`
     * yields null, and the cast to a non-null type throws.
     */
    override fun init(components: List<IComponent>) {
        (components.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager).run {
            // Content belonging to another user is mapped to null, so downstream collectors treat
            // it like having no content.
            currentUserContent = contentFlow.map { it?.takeIf { content -> content.isCurrentUser } }
        }
        (components.firstOrNull { it is IScreenshareOutManager } as IScreenshareOutManager).run {
            screenshareRequests = this.sessionsFlow
        }
        (components.firstOrNull { it is IAnnotationOutManager } as IAnnotationOutManager).run {
            outgoingEnabled = enabledFlow
        }
    }

    override fun start(coroutineScope: CoroutineScope) {
        running.resetOnCompletion(false).launchIn(coroutineScope)
        observeEvents(coroutineScope)
        cleanUpDisconnected(coroutineScope)
        observeConnectionsStartedState(coroutineScope)
        observeAnnotationsEvents(coroutineScope)
        observeConnections(coroutineScope)
    }

    /**
     * The value set here is what `observeEvents` reports in `AnnotationsStateMessage`, and
     * `whenRunning` does not read it.
     */
    override fun setRunning(running: Boolean) {
        this.running.value = running
    }

    private fun observeEvents(coroutineScope: CoroutineScope) {
        // Nothing deduplicates this stream, so every RUNNING emission sends another
        // `RequestAnnotationsMessage`, not only the first one.
        currentUserContent
            .filter { it?.state == ContentState.RUNNING }
            .collectIn(coroutineScope) { socketConnection.send(RequestAnnotationsMessage()) }
        // `distinctUntilChanged` sends a message only when the flag flips, so a true, true, false
        // sequence sends two messages: true, then false.
        currentUserContent
            .switchMapNotNull { running }
            .distinctUntilChanged()
            .collectIn(coroutineScope) { socketConnection.send(AnnotationsStateMessage(it, 1)) }
    }

    // Drops connections whose peer state became DISPOSED
    private fun cleanUpDisconnected(coroutineScope: CoroutineScope) {
        // Each connection's state flow is watched. When any of them reports DISPOSED, the set is
        // rebuilt keeping only connections whose current `state.value` is not DISPOSED.
        connections.toListFlow()
            .mapItemsNotNull { it.state }
            .flattenToList()
            .onEach { states ->
                if (states.contains(RtcPeerState.DISPOSED)) {
                    // Shrinking the set here is what makes `observeConnectionsStartedState` call
                    // `stop()` on the dropped connections.
                    connections.filterItems { it.state.value != RtcPeerState.DISPOSED }
                }
            }
            .launchIn(coroutineScope)
    }

    private fun observeConnectionsStartedState(coroutineScope: CoroutineScope) {
        // Added connections are started in the manager's own scope, so their work ends when that
        // scope is cancelled, even without `stop()`.
        connections.onItemsChanged { added, removed ->
            added.forEach { it.start(coroutineScope) }
            removed.forEach { it.stop() }
        }.launchIn(coroutineScope)
    }

    private fun observeAnnotationsEvents(coroutineScope: CoroutineScope) {
        // Every change to the set cancels the previous merge and resubscribes to the events of all
        // current connections.
        connections
            .flatMapLatest { items -> items.map { it.annotationEvents }.merge() }
            .emitTo(eventsFlow)
            .launchIn(coroutineScope)
    }

    private fun observeConnections(coroutineScope: CoroutineScope) {
        // When the user's content stops or goes away, `flatMapLatest` cancels the request
        // listener, but connections already in the set are kept.
        whenRunning { observeNewConnectionRequests() }.launchIn(coroutineScope)
    }

    // Uses the given flow only while the current user's content is running
    private fun <T> whenRunning(block: () -> Flow<T>): Flow<T> = currentUserContent.flatMapLatest { content ->
        if (content != null && content.isCurrentUser && content.state == ContentState.RUNNING) block() else emptyFlow()
    }

    private fun observeNewConnectionRequests() = socketConnection.listenNodeEvent<AnnotationConnectionRequest>(
        NodeMessageFilter("sa-request-connection")
    )
        .onEach {
            // Each matching node event adds a new connection built from the request's data, and
            // the set change then starts it.
            connections.addItem(rtcConnectionFactory.createAnnotationInConnection(it.data))
        }
}
