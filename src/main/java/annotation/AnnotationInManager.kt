/*
 * Manages incoming annotation data-channel connections for the user who is sharing content.
 * onParticipantsChanged must run before onParticipantEvent, because it assigns the lateinit flows
 * that onParticipantEvent collects. While the current user's content is running, socket connection
 * requests each create a connection in participants. Changes to that set start or disconnect
 * connections. Their messages are merged into sharedEvents. Whether all connections have started
 * is kept in connectionsStarted and sent over the socket as meeting state.
 */
package annotation

import annotation2.AnnotationEvent
import app.annotation.messages.MeetingStateMessage
import app.annotation.messages.SharerSupportsAnnotationMessage
import app.call.config.VideoConnectionInfo
import app.call.participants.ParticipantListener
import app.janus.peer.PeerConnectionAnnotationIn
import app.media.peer.RtcConnectionFactory
import app.meeting.session.JsonConfig
import app.util.addToSet
import app.util.createSharedFlow
import app.util.distinctItems
import app.util.emitTo
import app.util.launchIn
import app.util.mapEach
import app.util.onItemsChanged
import app.util.resetOnCompletion
import app.util.whenNotNull
import attendee.AttendantIdLong
import attendee.Content
import attendee.ContentState
import errors.AppException
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flattenConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import screenshare.MeetingEventSource
import screenshare.ParticipantStateSource

/**
 * [AnnotationInManager] coordinates AnnotationIn connections for meeting participants.
 */
class AnnotationInManager(
    private val socketConnection: SocketConnection,
    private val requestMapper: RtcConnectionFactory
) : CallStateHandler {

    /**
     * Assigned in onParticipantsChanged; it emits null whenever the observed content is not the
     * current user's.
     */
    private lateinit var currentUserContent: Flow<Content?>
    private lateinit var screenshareOutFlow: Flow<VideoConnectionInfo>
    private lateinit var annotationEnabled: Flow<Boolean>

    /**
     * Adding a connection here starts it in the scope given to onParticipantEvent, and removing
     * one disconnects it.
     */
    val participants = MutableStateFlow<Set<PeerConnectionAnnotationIn>>(emptySet())
    private val connectionsStarted = MutableStateFlow(false)
    /**
     * Receives the merged messages of all connections, which getCallState exposes.
     */
    private val sharedEvents = createSharedFlow<AnnotationEvent>(1)

    /**
     * [newConnectionRequests] Listens for "sa-request-connection" node events and adds
     * a connection for every requesting attendee.
     */
    private fun newConnectionRequests(): Flow<AttendantIdLong> =

        flow<AttendantIdLong> {

            // Only node events with this name reach the collector.
            val filter = NamedEventFilter("sa-request-connection")

            @Suppress("UNCHECKED_CAST")
            val idSerializer = try {
                // The serializer is resolved at runtime from the lenient Json module, so the cast
                // is unchecked; a lookup failure is rethrown as AppException inside the flow and
                // fails its collector.
                JsonConfig.lenientJson.serializersModule.serializer(
                    typeOf<AttendantIdLong>()
                ) as KSerializer<AttendantIdLong>
            } catch (error: Exception) {
                throw AppException("serializer not found", error)
            }

            // emitAll keeps this flow running for as long as the socket event stream runs,
            // emitting one id per request.
            emitAll(
                socketConnection.listenNodeEvent(
                    idSerializer,
                    filter
                )
            )

        }.onEach { id ->

            participants.addToSet(
                requestMapper.createDataChannelConnection(id.attendantId)
            )
        }


    /**
     * Coordinates annotation messaging and manages active AnnotationIn connections
     * within the given [scope].
     */
    override fun onParticipantEvent(scope: CoroutineScope) {

        connectionsStarted.resetOnCompletion(false).launchIn(scope)

        // Each emission of running content sends a new SharerSupportsAnnotationMessage, so
        // repeated running states send it again.
        currentUserContent.filter { content -> content?.status == ContentState.RUNNING }
            .launchIn(scope) {
                socketConnection.dispatchMessage(SharerSupportsAnnotationMessage())
            }

        // Each connectionsStarted value, gated by whenNotNull on the user's content, is sent as a
        // MeetingStateMessage with the constant 1.
        currentUserContent.whenNotNull { connectionsStarted }
            .launchIn(scope) { isConnected ->
                socketConnection.dispatchMessage(MeetingStateMessage(isConnected, 1))
            }

        // Tracks whether every known connection has started
        participants.distinctItems()
            .mapEach { connection -> connection.isStarted }
            .flatMapLatest { states -> combine(states) { values -> values.all { it } } }
            .onEach { allStarted -> connectionsStarted.value = allStarted }
            .launchIn(scope)

        // Starts new connections and closes the removed ones
        participants.onItemsChanged { added, removed ->
            added.forEach { it.start(scope) }
            // Added connections are started in this scope, so they stop with it; removed ones are
            // disconnected explicitly.
            removed.forEach { it.disconnect() }
        }.launchIn(scope)

        // flatMapLatest drops the previous merged collection on every set change, so removed
        // connections stop feeding sharedEvents.
        participants.flatMapLatest { items ->
            items.map { it.messagesIn }.merge()
        }.emitTo(sharedEvents).launchIn(scope)

        // Requests are listened for only while the current user's content is RUNNING; any other
        // emission cancels the listener, but connections already created remain in participants.
        currentUserContent.flatMapLatest {
            if (it == null || it.isCurrentUser.not()) emptyFlow() else
                if (it.status == ContentState.RUNNING) newConnectionRequests() else emptyFlow()
        }.launchIn(scope)
    }

    /**
     * [onParticipantsChanged] Updates internal references used for annotation coordination.
     */
    override fun onParticipantsChanged(list: List<ParticipantListener>) {

        // The list must contain a ParticipantStateSource, otherwise casting the null result
        // throws; the same holds for the next two lookups.
        currentUserContent = (list.firstOrNull { it is ParticipantStateSource } as ParticipantStateSource)
            .observeParticipantsSnapshot().map { content -> content?.takeIf { it.isCurrentUser } }

        screenshareOutFlow =
            (list.firstOrNull { it is MeetingEventSource } as MeetingEventSource).observeEvents()

        annotationEnabled =
            (list.firstOrNull { it is CallActions } as CallActions).observeScreenShare()
    }

    override fun setCallActive(active: Boolean) {
        // Sets the value directly; the next result of the started-tracking pipeline overwrites it.
        connectionsStarted.value = active
    }

    /**
     * Returns the set of current AnnotationIn connections.
     */
    override fun observeParticipants(): Flow<Set<PeerConnectionAnnotationIn>> = participants

    /**
     * Returns the events received from all AnnotationIn connections.
     */
    override fun getCallState(): Flow<AnnotationEvent> = sharedEvents
}
