/*
 * Builds a MediaStats snapshot every STATS_INTERVAL from the peer connections of all
 * participant-list managers that expose them, and keeps the latest battery level for
 * observeDesignerFlow. onParticipantsChanged must run first, because the loop, sendEvent and
 * onAppVisible all use what it assigns. Snapshots go into stats, which callers see read-only as
 * mediaStats.
 */
package app.analytics.meeting

import analytics.MediaStats
import app.call.config.ActiveSpeaker
import app.call.participants.FlowParticipantListener
import app.call.participants.ParticipantListener
import app.janus.connection.ConnectionState
import app.janus.peer.PeerConnectionBase
import app.util.createSharedFlow
import app.util.doWhen
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * While the meeting is connected, collects the media stats of every peer connection of the
 * meeting managers every STATS_INTERVAL ms; BelmeVanManager sends the snapshots over the BelmeVan
 * socket. The battery level set here goes to the meeting statistics (MeetingStatsManager).
 */
class MeetingAnalyticsManager(
    private val socketConnection: SocketConnection
) : IMeetingAnalyticsManager, ParticipantListener {

    /** Assigned in onParticipantsChanged, which the meeting runs before onParticipantEvent. */
    internal lateinit var belmeVanManager: BelmeVanManager2
    /**
     * Reading this before onParticipantsChanged throws UninitializedPropertyAccessException. A
     * later onParticipantsChanged replaces it, and the running loop reads the new value on its
     * next pass.
     */
    private lateinit var peerConnections: Flow<List<PeerConnectionBase>>

    private val stats = createSharedFlow<MediaStats>(1)
    /**
     * Null until the first setBatteryLevel, so observeDesignerFlow, which drops nulls, emits
     * nothing before then. Being a StateFlow, it also skips a level equal to the current one.
     */
    private val batteryLevel = MutableStateFlow<Int?>(null)

    override val mediaStats: Flow<MediaStats> = stats

    /** Packet-loss reports of incoming videos; VideoSubscriberConfigManager counts them per attendee. */
    val videoPacketLossEvent = MutableSharedFlow<ActiveSpeaker>()

    override fun observeDesignerFlow(): Flow<Int> = batteryLevel.filterNotNull()

    fun setBatteryLevel(level: Int) {
        batteryLevel.value = level
    }

    /** Sends a custom text event (e.g. "video: grid") over the BelmeVan socket. */
    suspend fun sendEvent(text: String) = belmeVanManager.sendCustomEvent(text)

    /** App visibility changes reach the stats as events, one per change. */
    suspend fun onAppVisible(visible: Boolean) =
        sendEvent(if (visible) "app moved to foreground" else "app moved to background")

    /** The meeting password is not part of the stats: nothing is reported for it. */
    fun setPassword(@Suppress("UNUSED_PARAMETER") password: String) = Unit

    /** The call's volume at its lowest or not (VolumeChangeObserver): not part of the stats either. */
    fun setMicrophoneMuted(@Suppress("UNUSED_PARAMETER") muted: Boolean) = Unit

    override fun onParticipantsChanged(list: List<ParticipantListener>) {
        // The cast throws when the list holds no BelmeVan manager, as for the other managers.
        belmeVanManager = list.firstOrNull { it is BelmeVanManager2 } as BelmeVanManager2
        // Managers emitting [a, b] and [c] give [a, b, c]. combine waits until every flow has
        // emitted once, so first() in the loop suspends until each manager has reported its list.
        val flows = list.filterIsInstance<FlowParticipantListener>().map { it.observeParticipants() }
        // combine would never emit for an empty list of flows.
        peerConnections =
            if (flows.isEmpty()) flowOf(emptyList())
            else combine(flows) { all -> all.flatMap { it.toList() } }
    }

    /**
     * The collection lives in scope and stops when that scope is cancelled; each call starts
     * another loop feeding the same stats.
     */
    override fun onParticipantEvent(scope: CoroutineScope) {
        socketConnection.combinedState
            .doWhen({ it == ConnectionState.STARTED }) {
                flow {
                    while (true) {
                        // Waiting first puts the first snapshot one interval after start. The
                        // window is dated back from end (end 50000 gives start 40000), and because
                        // gathering and emitting happen after end is read, snapshots land slightly
                        // more than 10000 ms apart.
                        delay(STATS_INTERVAL)
                        val end = System.currentTimeMillis()
                        // Read afresh on each pass, so peers added or dropped meanwhile show up in
                        // the next snapshot.
                        val items = peerConnections.first().flatMap { it.getReports() }
                        emit(MediaStats(end - STATS_INTERVAL, end, STATS_INTERVAL, items))
                    }
                }
            }
            .onEach { stats.emit(it) }
            .launchIn(scope)
    }

    private companion object {
        const val STATS_INTERVAL = 10000L
    }
}
