/*
 * Turns the listeners of a call into flows of network, media, settings, attendee and per-peer
 * stats, and keeps the latest rating snapshot for getCallRatingData. onParticipantsChanged picks
 * one listener of each needed type and assigns the lateinit flow fields. onParticipantEvent
 * launches the collectors in the caller's scope. Reading a lateinit field before
 * onParticipantsChanged has run throws UninitializedPropertyAccessException. Small Flow wrappers
 * at the bottom map values as they pass to the downstream collector.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo
import analytics.CallRatingData as CallRatingData2
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect
import app.call.media.NetworkType
import app.call.media.VideoQuality
import app.call.media.VideoRestriction
import app.call.participants.FlowParticipantListener
import app.call.participants.ParticipantListener
import app.janus.flow.IVideoOutManager
import app.janus.listeners.IAudioManager
import app.janus.peer.PeerConnectionBase
import app.network.IMeetingNetworkManager
import app.network.ISettingsManager
import app.util.whenNotNull
import attendee.Attendant
import attendees.IAttendeeManager
import janus.model.meeting.VideoCodecType
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import media.IMediaManager
import rtc.media.PeerFactory
import app.analytics3.statsFlow
import video.config.NotificationProvider as IVideoPublisherConfigManager

/**
 * Reads session, connection and notification flows from statsRepository and exposes the combined
 * inputs as fields that helper classes take through the this reference.
 */
class MeetingStatsManager(
    internal val statsRepository: SocketConnection,
    internal val statsCollector: PeerFactory
) : CallRatingProvider {

    internal lateinit var designerFlow: Flow<Int>
    internal lateinit var networkQuality: Flow<NetworkType>
    internal lateinit var settingsFlow: Flow<VideoQuality>
    private lateinit var audioState: Flow<RtcPeerState?>
    internal lateinit var videoState: Flow<VideoRestriction>
    internal lateinit var mediaState: Flow<VideoRestriction>
    internal lateinit var videoOutState: Flow<BackgroundEffect>
    /**
     * Holds the latest snapshot and starts as null; getCallRatingData reads it directly.
     */
    internal val ratingState: MutableStateFlow<ConnectionStats?> = MutableStateFlow(null)
    internal lateinit var participantCount: Flow<Int>
    internal lateinit var callRating: Flow<PeerInfo>
    internal lateinit var designerStats: ParticipantStatsFlow
    private lateinit var mediaEnabled: Flow<Boolean?>

    /**
     * Every collection is started with launchIn, so each runs until the given scope is cancelled,
     * and this method returns at once.
     */
    override fun onParticipantEvent(scope: CoroutineScope) {
        var flowResetOnCallStart = MeetingStatsResetter(this)
        // Before collection of ratingState begins, null is passed to a MeetingStatsInitializer
        // built on this manager; that value does not go into ratingState.
        var flowResetOnCallReset = ratingState.onStart { MeetingStatsInitializer(this@MeetingStatsManager).emit(null) }

        // A StateFlow never completes normally, so this handler runs only when collection stops
        // through cancellation or failure, passing that cause to the resetter.
        flowResetOnCallReset.onCompletion { flowResetOnCallStart.emit(it) }.launchIn(scope)

        var sessionFlow = statsRepository.sessionFlow
        var statsFlowMapper = NodeInfoFlowMapper(this)
        var statsFlow = sessionFlow.whenNotNull(statsFlowMapper)

        statsFlow.launchIn(scope)

        val statsRepositoryFlow = statsRepository.connectionState
        val sessionFlowDuplicate = statsRepository.notificationEvents
        // combine emits nothing until both flows have emitted at least once, then emits on every
        // change of either with the latest pair.
        val combinedFlow = combine(statsRepositoryFlow, sessionFlowDuplicate, ConnectionStateCollector(this)::invoke)

        combinedFlow.launchIn(scope)

        ratingState.whenNotNull(MeetingStatsFlowMerger(this)).launchIn(scope)
    }

    /**
     * Each lookup takes the first matching listener, so with duplicates only the first counts. If
     * a type is missing, the cast of null to a non-null type throws, so the list must hold one of
     * each.
     */
    override fun onParticipantsChanged(list: List<ParticipantListener?>) {
        val mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        mediaEnabled = mediaManager.sessionStarted

        val audioManager = list.firstOrNull { it is IAudioManager } as IAudioManager
        audioState = audioManager.sipState

        val videoOutManager = list.firstOrNull { it is IVideoOutManager } as IVideoOutManager
        videoOutState = videoOutManager.getVideoOutType()

        val analyticsManager = list.firstOrNull { it is IMeetingAnalyticsManager } as IMeetingAnalyticsManager
        designerFlow = analyticsManager.observeDesignerFlow()

        val meetingNetwork = list.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager
        networkQuality = meetingNetwork.observeEvents()
        videoState = meetingNetwork.observeLinks()
        mediaState = meetingNetwork.observeNotices()

        val videoPublisherConfigManager = list.firstOrNull { it is IVideoPublisherConfigManager } as IVideoPublisherConfigManager
        designerStats = ParticipantStatsFlow(videoPublisherConfigManager.getConfig())

        val settingsManager = list.firstOrNull { it is ISettingsManager } as ISettingsManager
        // Null quality settings are dropped, so this flow emits only real values.
        settingsFlow = settingsManager.qualitySetting.filterNotNull()

        val attendeeManager = list.firstOrNull { it is IAttendeeManager } as IAttendeeManager
        // A count is emitted only when it changes, so attendee sizes 3, 3, 4 give 3, 4.
        participantCount = ParticipantCountFlow(attendeeManager.observeAttendees()).distinctUntilChanged()

        // Сначала фильтруем, а потом обрабатываем
        val participantStatsList = list.filterIsInstance<FlowParticipantListener>()
        // Each FlowParticipantListener contributes one flow of peer collections, in list order.
        val statsFlows = participantStatsList.map { it.observeParticipants() }

        // Если список потоков пуст, передаем пустой список
        val finalFlow = if (statsFlows.isEmpty()) {
            // A single empty list lets downstream emit once with no peers instead of never
            // emitting, which combine over no flows would not do.
            flowOf(emptyList<Collection<PeerConnectionBase>>())
        } else {
            // This emits only after every listener's flow has emitted at least once.
            CombinedFlow(statsFlows.toTypedArray())
        }

        // На каждый новый список соединений переключаемся на объединённые потоки этих соединений
        callRating = ParticipantListFlow(finalFlow)
            .flatMapLatest { peers -> peers.map { statsFlow(it) }.merge() }
    }

    /**
     * Returns null until a snapshot has been stored in ratingState.
     */
    override fun getCallRatingData(): CallRatingData2? {
        return ratingState.value?.createSummary()
    }

    /**
     * Each collect starts a fresh combine, and every emitted list keeps the order of the array.
     */
    class CombinedFlow(private val flows: Array<Flow<Collection<PeerConnectionBase>>>) : Flow<List<Collection<PeerConnectionBase>>> {
        override suspend fun collect(collector: FlowCollector<List<Collection<PeerConnectionBase>>>) {
            combine(*flows) { it.toList() }.collect(collector)
        }
    }

    /**
     * Maps every attendee collection to its size; three attendees emit 3.
     */
    class ParticipantCountFlow(private val flow: Flow<Collection<Attendant>>) : Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) {
            flow.collect(ParticipantCountCollector(collector))
        }

        class ParticipantCountCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Collection<Attendant>> {
            override suspend fun emit(value: Collection<Attendant>) {
                downstream.emit(value.size)
            }
        }
    }

    /**
     * Flattens in order without removing duplicates, so [[a, b], [c]] becomes [a, b, c].
     */
    class ParticipantListFlow(private val flow: Flow<List<Collection<PeerConnectionBase>>>) : Flow<List<PeerConnectionBase>> {
        override suspend fun collect(collector: FlowCollector<List<PeerConnectionBase>>) {
            flow.collect(ParticipantListCollector(collector))
        }

        class ParticipantListCollector(private val downstream: FlowCollector<List<PeerConnectionBase>>) : FlowCollector<List<Collection<PeerConnectionBase>>> {
            override suspend fun emit(value: List<Collection<PeerConnectionBase>>) {
                downstream.emit(value.flatten())
            }
        }
    }

    /**
     * Emits the codec of every config, even when it repeats the previous codec.
     */
    class ParticipantStatsFlow(private val flow: Flow<VideoPublisherConfig>) : Flow<VideoCodecType> {
        override suspend fun collect(collector: FlowCollector<VideoCodecType>) {
            flow.collect(ParticipantStatsCollector(collector))
        }

        class ParticipantStatsCollector(private val downstream: FlowCollector<VideoCodecType>) : FlowCollector<VideoPublisherConfig> {
            override suspend fun emit(value: VideoPublisherConfig) {
                downstream.emit(value.codec)
            }
        }
    }
}
