/*
 * Sends meeting analytics over a socket connection. onParticipantsChanged takes the
 * session-started and media-stats flows from the participant listeners. onParticipantEvent then
 * launches collectors in the given scope. One collector syncs session info from node events and
 * connections. Another forwards Janus states, outgoing messages and Janus events. A third reports
 * media stats under a throttle. Every event ends up in sendStats, which sends with retry and logs
 * errors.
 */
package app.analytics.meeting

import janus.event.NodeEventInitialPayload
import app.call.participants.ParticipantListener
import belmevan.BelmeVanEvent2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import media.IMediaManager
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.call.media.NodeConnectionInfo
import rtc.media.PeerFactory
import app.analytics3.AnalyticsEventFactory
import app.analytics3.StatsReporter
import janus.socket.SocketConnection
import analytics.MediaStats
import app.janus.event.JanusEvent
import app.util.launchIn as collectIn
import app.util.logErrors
import app.util.onChange
import app.util.throttle
import janus.socket.FilteredEventPredicate
import kotlinx.serialization.serializer

internal class BelmeVanManager(
    private val eventSource: SocketConnection,
    private val sessionInfo: PeerFactory
) : BelmeVanManager2 {

    private val logger: AppLogger = LoggerFactory.createLogger("BelmeVanManager", "BelmeVan socket")

    /**
     * Both lateinit flows are set by onParticipantsChanged, so that method must run before
     * onParticipantEvent reads them.
     */
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var mediaStats: Flow<MediaStats>

    // Only stats whose id was not part of the previous snapshot are reported.
    private suspend fun reportNewEntries(previous: MediaStats?, current: MediaStats) {
        // Items are matched by peerId, and with no previous snapshot every item is sent; for
        // example, previous peers A,B and current peers A,C send only C.
        val newStats = previous?.let { prev ->
            current.items.filter { currentItem ->
                prev.items.none { it.peerId == currentItem.peerId }
            }
        } ?: current.items
        StatsReporter.createEvents(newStats).forEach { sendStats(it) }
    }

    private suspend fun reportStats(stats: MediaStats) {
        StatsReporter.buildStatsEvents(stats).forEach { sendStats(it) }
    }

    /**
     * Null events are dropped; otherwise the request is sent with retry, its errors are logged,
     * and collect suspends until the send completes.
     */
    private suspend fun sendStats(event: BelmeVanEvent2?) {
        if (event != null) {
            eventSource.sendRequestWithoutResponse(event, retryOnError = true)
                .logErrors(logger)
                .collect()
        }
    }

    private suspend fun syncSession(event: NodeEventInitialPayload?, node: NodeConnectionInfo?, force: Boolean) {
        // The instance id is refreshed on every emission and falls back to an empty string.
        val sessionId = sessionInfo.instanceId.orEmpty()
        AnalyticsEventFactory.instanceId = sessionId
        if (node != null && event != null) {
            // Session info is rebuilt and sent only when the node's meeting code differs from the
            // factory's current source tag.
            if (node.meetingCode != AnalyticsEventFactory.sourceTag) {
                AnalyticsEventFactory.updateSession(event, node)
                sendStats(AnalyticsEventFactory.createSessionInfo())
            }
        }

        val instanceId = sessionInfo.iceTransportsTypeName()
        val sourceId = sessionInfo.sdpSemantics
        // Stats reporting is initialized only while force, the session-started value, is true and
        // all four values are non-null.
        if (force && instanceId != null && sourceId != null && event != null && node != null) {
            StatsReporter.initialize(event, node, instanceId, sourceId)
        }
    }

    override suspend fun sendCustomEvent(eventId: String) {
        val event = AnalyticsEventFactory.createTextMessage(eventId)
        sendStats(event)
    }

    override fun onParticipantEvent(scope: CoroutineScope) {
        val nodeEvents = eventSource.mediaFlow
        val nodeConnections = eventSource.sessionFlow
        // Errors while syncing the session are ignored.
        combine(nodeEvents, nodeConnections, sessionStarted, ::syncSession)
            .catch { }
            .launchIn(scope)

        val configState = eventSource.janusState
        // Wrapping in flow delays reading the source until collection starts.
        val messages = flow { emitAll(eventSource.outgoingMessages) }
        val events = flow { emitAll(eventSource.listenJanusEvent(serializer<JanusEvent>(), FilteredEventPredicate { true })) }
        // Each Janus state, outgoing message and Janus event is sent as its analytics event.
        merge(
            configState.map { AnalyticsEventFactory.createStateEvent(it) },
            messages.map { AnalyticsEventFactory.createMessageEvent(it) },
            events.map { AnalyticsEventFactory.createEventMessage(it) }
        ).collectIn(scope) { sendStats(it) }

        // Each throttled snapshot first reports its newly seen peers, then the full stats events
        // for that snapshot.
        mediaStats
            .throttle(10000L)
            .onChange(::reportNewEntries)
            .onEach(::reportStats)
            .launchIn(scope)
    }

    override fun onParticipantsChanged(list: List<ParticipantListener>) {
        // The list must contain an IMediaManager and an IMeetingAnalyticsManager, because each
        // firstOrNull result is cast to a non-null type.
        sessionStarted = (list.firstOrNull { it is IMediaManager } as IMediaManager).sessionStarted
        mediaStats = (list.firstOrNull { it is IMeetingAnalyticsManager } as IMeetingAnalyticsManager).mediaStats
    }

}
