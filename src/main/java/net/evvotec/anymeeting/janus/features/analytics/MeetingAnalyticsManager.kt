/*
 * Turns meeting state changes into named analytics events sent through belmeVanManager, and
 * gathers peer-connection stats that are sent over the socket. resolveDependencies must run before
 * startObserving, because it assigns the lateinit flows that startObserving collects. While the
 * socket is STARTED, stats are polled from all peer connections and pushed into peerStats. They
 * are then enriched with attendee data into statsTrigger. That one stream feeds both the outgoing
 * video-size message and the throttled stats-delta message. App foreground, battery and screen
 * events arrive through setters and are buffered in shared flows until collected.
 */
package net.evvotec.anymeeting.janus.features.analytics

import attendees.Attendee2
import component.IComponent
import component.IPeerConnectionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import message.StatsMessage
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.mapper.PeerStatsMapper
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.data.model.settings.NetworkType
import net.evvotec.anymeeting.janus.features.attendee.IAttendeeManager
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionBase
import net.evvotec.anymeeting.janus.features.media.video.IVideoOutManager
import net.evvotec.anymeeting.janus.features.settings.IMeetingNetworkManager
import net.evvotec.anymeeting.janus.util.createSharedFlow
import net.evvotec.anymeeting.janus.util.doWhen
import net.evvotec.anymeeting.janus.util.emitMappedTo
import net.evvotec.anymeeting.janus.util.emitTransformedTo
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.anymeeting.janus.util.resetSourceOnCompletion
import net.evvotec.anymeeting.janus.util.throttle
import net.evvotec.anymeeting.janus.util.timerFlow
import net.evvotec.logger.LoggerFactory
import peerstats.ConnectionStats
import peerstats.PeerStat
import peerstats.RemoteVideoStat
import peerstats.SessionStat
import peerstats.VideoResolutionStat
import request.VideoSizeMessage
import video.VideoSize

internal class MeetingAnalyticsManager(
    private val socketConnection: SocketConnection
) : IMeetingAnalytics {

    /**
     * Lateinit fields are assigned only in resolveDependencies; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var belmeVanManager: IBelmeVanManager
    private lateinit var cameraId: StateFlow<String?>
    private lateinit var networkType: Flow<NetworkType?>
    private lateinit var videoMode: Flow<VideoMode>
    private lateinit var attendeeList: Flow<Collection<Attendee2>>
    private lateinit var upLinkLimit: Flow<BandwidthLimitMode>
    private lateinit var downLinkLimit: Flow<BandwidthLimitMode>
    private lateinit var peerConnections: Flow<List<PeerConnectionBase>>
    private val logger = LoggerFactory.createLogger("MeetingAnalyticsManager", "Outgoing video")

    /**
     * Pipeline stages: the polled stats land here, and the enriched ConnectionStats land in
     * statsTrigger.
     */
    private val peerStats = createSharedFlow<List<PeerStat>>(1)
    private val screenOpened = createSharedFlow<String>(1)
    private val appForeground = createSharedFlow<Boolean>(1)
    private val lowBattery = createSharedFlow<Boolean>(1)
    private val statsTrigger = createSharedFlow<ConnectionStats>(1)
    private val videoCount = MutableStateFlow(0)

    /**
     * Uses the first VideoResolutionStat that has not ended; with none, it yields VideoSize(0, 0),
     * which the filter in startObserving drops.
     */
    private val statsVideoSize: Flow<VideoSize> = statsTrigger
        .map { stats ->
            stats.stats
                .filterIsInstance<VideoResolutionStat>()
                .firstOrNull { !it.isEnded() }
                ?.let { VideoSize(it.width().toInt(), it.height().toInt()) }
                ?: VideoSize(0, 0)
        }

    /**
     * Each required manager must be present in the list; if one is missing, firstOrNull returns
     * null and the non-null cast throws.
     */
    override fun resolveDependencies(components: List<IComponent>) {
        belmeVanManager = components.firstOrNull { it is IBelmeVanManager } as IBelmeVanManager
        cameraId = (components.firstOrNull { it is IVideoOutManager } as IVideoOutManager).cameraId
        networkType = (components.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager).networkType
        videoMode = (components.firstOrNull { it is IMediaManager } as IMediaManager).videoMode
        attendeeList = (components.firstOrNull { it is IAttendeeManager } as IAttendeeManager).attendees

        (components.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager).let { nw ->
            downLinkLimit = nw.downLinkLimit
            upLinkLimit = nw.upLinkLimit
        }
        // Peer connections can come from several providers, so their lists are merged into one.
        val flows = components.filterIsInstance<IPeerConnectionProvider>().map { it.peerConnections }
        // With no providers, flowOf gives a single empty list so downstream still gets a value.
        // Otherwise combine emits only after every provider has emitted at least once. For
        // example, lists [a] and [b, c] become [a, b, c].
        peerConnections = (
            if (flows.isEmpty()) flowOf(emptyList<Collection<PeerConnectionBase>>())
            else combine(flows) { it.toList() }
        ).map { it.flatten() }
    }

    /**
     * Only stored here and exposed through getVideoCountFlow; no analytics event is sent for it.
     */
    override fun setVideoCount(count: Int) {
        videoCount.value = count
    }

    override fun startObserving(scope: CoroutineScope) {
        // For example, null to "0" sends "unmute video", "0" to null sends "mute video", and "0"
        // to "1" sends "switch camera"; null to null sends nothing.
        cameraId.onChange { prev, curr ->
            when {
                prev == null && curr != null -> belmeVanManager.sendEvent("unmute video")
                prev != null && curr == null -> belmeVanManager.sendEvent("mute video")
                prev != null && curr != null -> belmeVanManager.sendEvent("switch camera")
            }
        }.launchIn(scope)

        networkType.onEach {
            when (it) {
                NetworkType.WIFI -> belmeVanManager.sendEvent("network: wifi")
                NetworkType.CELLULAR -> belmeVanManager.sendEvent("network: cellular")
                NetworkType.NONE -> belmeVanManager.sendEvent("network: offline")
                else -> Unit
            }
        }.launchIn(scope)

        videoMode.onEach {
            when (it) {
                VideoMode.GRID -> belmeVanManager.sendEvent("video: grid")
                VideoMode.ACTIVE_TALKER -> belmeVanManager.sendEvent("video: active talker")
                VideoMode.NO_VIDEO -> belmeVanManager.sendEvent("video: off")
                VideoMode.DRIVING -> belmeVanManager.sendEvent("video: off. Driving mode")
                else -> Unit
            }
        }.launchIn(scope)

        // Every emitted limit mode is reported, prefixed with its direction.
        upLinkLimit.launchIn(scope) {
            belmeVanManager.sendEvent("low bandwidth uplink:  ${it.toAnalyticsString()}")
        }

        downLinkLimit.launchIn(scope) {
            belmeVanManager.sendEvent("low bandwidth downlink:  ${it.toAnalyticsString()}")
        }

        appForeground.resetSourceOnCompletion().launchIn(scope) {
            if (it) belmeVanManager.sendEvent("app moved to foreground")
            else belmeVanManager.sendEvent("app moved to background")
        }

        screenOpened.resetSourceOnCompletion().launchIn(scope) {
            belmeVanManager.sendEvent("opened screen $it")
        }

        // The prev check skips the first reported value, so only an actual flip between true and
        // false produces an event.
        lowBattery.resetSourceOnCompletion().onChange { prev, curr ->
            if (prev != null && prev != curr) {
                belmeVanManager.sendEvent(if (curr) "low battery: on" else "low battery: off")
            }
        }.launchIn(scope)

        // While connected, periodically collect the stats of every peer connection
        socketConnection.combinedState
            .doWhen({ it == ConnectionState.STARTED }) {
                // stateIn suspends until the merged connection list has a first value. After that,
                // each timer tick reads the latest list through value rather than a snapshot.
                val connections = peerConnections.stateIn(scope)
                timerFlow { connections.value.map { it.getStats() } }
            }
            .emitTransformedTo(peerStats) { it.flatten() }
            .launchIn(scope)

        // Attach attendee count and names, then wrap into a report covering the last 10 s
        peerStats.resetSourceOnCompletion()
            .emitMappedTo(statsTrigger) { stats ->
                val attendees = attendeeList.first()
                // With no attendees, the stats pass through without participant counts or display
                // names.
                if (!attendees.isNullOrEmpty()) {
                    for (stat in stats) {
                        if (stat is SessionStat) {
                            // The count is attendees.size - 1; for example, 5 attendees give 4.
                            stat.setParticipantCount(attendees.size - 1)
                        } else if (stat is RemoteVideoStat) {
                            // The feed id is compared to attendee ids as a string, and a feed with
                            // no matching attendee is named "Unknown".
                            val id = stat.feedId().toString()
                            val attendee = attendees.firstOrNull { it.id == id }
                            stat.setDisplayName(attendee?.name ?: "Unknown")
                        }
                    }
                }
                // Reads the current time twice, so the start is "now minus 10 000 ms" and the
                // report claims a 10 000 ms window regardless of the real polling interval.
                ConnectionStats(System.currentTimeMillis(), System.currentTimeMillis() - 10000L, 10000L, stats)
            }
            .launchIn(scope)

        statsVideoSize
            .distinctUntilChanged()
            .filter { it.width() != 0 && it.height() != 0 }
            .onEach { size ->
                logger.d("videoSizeChanged: width:${size.width()}, height:${size.height()}")
                socketConnection.send(
                    VideoSizeMessage(
                        width = size.width(),
                        height = size.height()
                    )
                )
            }
            .launchIn(scope)

        // The throttled stream keeps stats messages to about one per 10 s. Each message holds the
        // diff between the previous and current report, so the first report is only kept as a
        // baseline.
        statsTrigger
            .throttle(10000L)
            .onChange { prev, curr ->
                val delta = PeerStatsMapper.diff(prev, curr)
                // An empty delta is not sent, which avoids messages that carry no changes.
                if (delta.stats.isNotEmpty()) {
                    socketConnection.send(StatsMessage(delta))
                }
            }
            .launchIn(scope)
    }

    /**
     * tryEmit does not suspend, so these setters can be called from non-coroutine code; its
     * Boolean result is ignored.
     */
    override fun setAppForeground(b: Boolean) {
        appForeground.tryEmit(b)
    }

    override fun setLowBattery(b: Boolean) {
        lowBattery.tryEmit(b)
    }

    override fun onScreenOpened(screen: String) {
        screenOpened.tryEmit(screen)
    }

    override fun getVideoCountFlow(): Flow<Int> = videoCount
    /**
     * Exposes the enriched stats stream, which is the same one used for video-size and stats
     * messages.
     */
    override fun getStatsTrigger(): Flow<ConnectionStats> = statsTrigger
}
