/*
 * Decides which remote attendees' video to receive, pause and show in a meeting. It combines pause
 * reasons, the grid and pager visible id lists, the end-to-end encryption state, the
 * freeSwitchState flag and the attendee list. bindManagers must run before startObserving, because
 * it assigns the lateinit flows and the grid and active-talker managers that startObserving reads.
 * The chosen connection configs go through a subscriber pool into peerConnectionSubscribers, which
 * then drives pausing, audio, simulcast and start on each subscriber. Each subscriber's video data
 * is filtered into the visible attendees, the per-page grid data and the active talker record.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.features.attendee.IAttendeeManager
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.audio.IAudioManager
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.SubscriberConnectionsPool
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import net.evvotec.anymeeting.janus.features.media.video.config.IVideoSubscriberConfigManager
import net.evvotec.anymeeting.janus.features.media.video.pager.ActiveTalkerVideoManager
import net.evvotec.anymeeting.janus.features.settings.IE2eeManager
import net.evvotec.anymeeting.janus.util.addToStateSet
import net.evvotec.anymeeting.janus.util.clearOnCompletion
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.flattenToList
import net.evvotec.anymeeting.janus.util.mapLatestSuspending
import net.evvotec.anymeeting.janus.util.mutableSharedFlowOf
import net.evvotec.anymeeting.janus.util.onEachLatest
import net.evvotec.anymeeting.janus.util.releaseOnCompletion
import net.evvotec.anymeeting.janus.util.removeFromStateSet
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.throttleLatest
import videoin.IVideoInManager
import grid.GridVideoManager
import session.ActiveSessionRecord
import session.SimulcastState
import mediaoptions.MediaOptionsViewModel
import component.IComponent
import attendee.Attendee
import mapper.ConnectionsConfigMapper

/**
 * rtcFactory is used only to build the subscriber connection pool.
 */
class VideoInManager(
    private val socketConnection: SocketConnection,
    rtcFactory: RtcConnectionFactory
) : IVideoInManager {

    private lateinit var simulcastConfig: Flow<SimulcastState>
    private lateinit var e2eeState: Flow<MediaOptionsViewModel>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var audioState: Flow<Boolean>
    private lateinit var videoMode: Flow<VideoMode>
    private lateinit var attendeeList: Flow<Collection<Attendee>>

    private lateinit var gridVideoManager: GridVideoManager
    private lateinit var activeTalkerVideoManager: ActiveTalkerVideoManager

    /**
     * Video counts as paused while this set holds at least one reason; mapVideoPause decides which
     * ids stay enabled for a given set.
     */
    private val pauseReasonsSet = MutableStateFlow<Set<PauseReason>>(emptySet())
    /**
     * This state is handed to GridVideoManager as its page range; this class only exposes it
     * through getPageRange.
     */
    private val pageRange = MutableStateFlow(0 to 0)
    /**
     * These are the attendee ids per grid page, shared with GridVideoManager. startObserving pairs
     * them with visibleAttendees to build gridPageDatas.
     */
    private val gridVisibleAttendeeLists = MutableStateFlow<List<List<Long>>>(emptyList())
    private val visibleAttendees = MutableStateFlow<List<ActiveSessionRecord>>(emptyList())
    /**
     * This is public and mutable, but in this class it is written only by the activeTalkerId and
     * videoData combination in startObserving.
     */
    val activeTalkerState = MutableStateFlow<ActiveSessionRecord?>(null)

    private val videoPausedState: Flow<Boolean> = pauseReasonsSet.map { it.isNotEmpty() }
    val peerConnectionSubscribers: MutableSharedFlow<List<PeerConnectionSubscriber>> =
        mutableSharedFlowOf(emptyList())

    // States
    private val videoVisibleSet = MutableStateFlow(false)
    /**
     * These two lists are written through the grid and active-talker managers as their
     * dependencies, and are read here by enabledAttendeeIds.
     */
    private val gridVisibleList = MutableStateFlow<List<Long>>(emptyList())
    private val pagerVisibleList = MutableStateFlow<List<Long>>(emptyList())

    // Attendee ids whose video stays enabled under the current pause reasons
    private val enabledAttendeeIds: Flow<Set<Long>> =
        combine(pauseReasonsSet, gridVisibleList, pagerVisibleList, ::mapVideoPause)
    /**
     * This holds the talker id as a String, so startObserving compares it with
     * attendeeId.toString().
     */
    private val activeTalkerId = MutableStateFlow<String?>(null)

    private val subscriberConnectionsPool = SubscriberConnectionsPool(rtcFactory)

    override fun bindManagers(components: List<IComponent>) {
        // Each lookup casts the result of firstOrNull to a non-null type. If components lacks a
        // component of that type, the cast of null throws, so every one of the five types must be
        // present.
        simulcastConfig = (components.firstOrNull { it is IVideoSubscriberConfigManager } as IVideoSubscriberConfigManager).getSimulcastConfig()
        e2eeState = (components.firstOrNull { it is IE2eeManager } as IE2eeManager).getE2eeState()
        freeSwitchState = (components.firstOrNull { it is IMediaManager } as IMediaManager).getFreeSwitchState()
        audioState = (components.firstOrNull { it is IAudioManager } as IAudioManager).getAudioState()
        videoMode = (components.firstOrNull { it is IMediaManager } as IMediaManager).getVideoMode()
        // The attendee collection is copied to a List for the managers and
        // ConnectionsConfigMapper.
        attendeeList = (components.firstOrNull { it is IAttendeeManager } as IAttendeeManager).getAttendeeList()
            .map { attendees -> attendees.toList() }

        gridVideoManager = GridVideoManager(
            GridVideoManager.Dependencies(
                activeGridListState = gridVisibleList,
                pageRangeState = pageRange,
                pageGridAttendeeIds = gridVisibleAttendeeLists
            )
        )

        activeTalkerVideoManager = ActiveTalkerVideoManager(
            ActiveTalkerVideoManager.Dependencies(
                activeTalkerListState = pagerVisibleList,
                talkerIdState = activeTalkerId
            )
        )
    }

    /**
     * Pausing adds the reason to the set and resuming removes it, so several independent reasons
     * can hold video paused at once.
     */
    override fun updatePauseReason(paused: Boolean, pauseReason: PauseReason) {
        if (paused) {
            pauseReasonsSet.addToStateSet(pauseReason)
        } else {
            pauseReasonsSet.removeFromStateSet(pauseReason)
        }
    }

    /**
     * This returns the attendee ids whose video stays on, keeping insertion order and dropping
     * duplicates. Example: grid [1,2] and pager [2,3] give {1,2,3} with no reasons. With only
     * SCREEN_VISIBILITY they give {2,3}. With SCREEN_VISIBILITY plus any other reason they give an
     * empty set.
     */
    private fun mapVideoPause(
        pauseReasons: Set<PauseReason>,
        gridIds: Collection<Long>,
        pagerIds: Collection<Long>
    ): Set<Long> {
        val result = LinkedHashSet<Long>()
        if (pauseReasons.isEmpty()) {
            result.addAll(gridIds)
            result.addAll(pagerIds)
        } else if (pauseReasons.all { it == PauseReason.SCREEN_VISIBILITY }) {
            // Only the screen visibility pause keeps the pager videos running
            result.addAll(pagerIds)
        }
        return result
    }

    /**
     * This requires bindManagers first, because it reads the lateinit flows and managers. Every
     * flow here is launched in scope, so cancelling scope ends all of the observation.
     */
    override fun startObserving(scope: CoroutineScope) {

        // Video managers

        gridVisibleList.resetOnCompletion(emptyList()).launchIn(scope)
        activeTalkerId.resetOnCompletion(null).launchIn(scope)

        // The combined value is discarded; this only collects both flows in scope.
        videoMode
            .combine(videoVisibleSet) { videoMode, videoVisibility ->
                Unit
            }
            .launchIn(scope)

        // Each attendee list emission is forwarded to both managers so they can rebuild their
        // per-attendee state.
        attendeeList.collectIn(scope, gridVideoManager::setVideoManagers)
        attendeeList.collectIn(scope, activeTalkerVideoManager::setVideoManagers)

        // Video data

        visibleAttendees.clearOnCompletion().launchIn(scope)
        activeTalkerState.clearOnCompletion().launchIn(scope)

        // This turns the subscriber list into one list of their videoData records via
        // flattenToList, so it changes when subscribers are replaced.
        val videoData = peerConnectionSubscribers
            .map { subscribers -> subscribers.map { it.videoData } }
            .flattenToList()

        // visibleAttendees keeps only the records whose attendee id is currently enabled, in
        // videoData order.
        enabledAttendeeIds
            .combine(videoData) { enabledIds, data -> data.filter { enabledIds.contains(it.attendeeId) } }
            .emitTo(visibleAttendees)
            .launchIn(scope)

        // The talker is matched by string id. If no subscriber's record matches, activeTalkerState
        // becomes null.
        activeTalkerId
            .combine(videoData) { talkerId, data ->
                activeTalkerState.value = data.firstOrNull { it.attendeeId.toString() == talkerId }
            }
            .launchIn(scope)

        // This is throttled to at most one update per 500 ms, then split by page. Example: pages
        // [[1,2],[3]] with visible records for 2 and 3 give [[rec2],[rec3]].
        visibleAttendees
            .throttleLatest(500L)
            .combine(gridVisibleAttendeeLists) { visible, pages ->
                pages.map { ids -> visible.filter { ids.contains(it.attendeeId) } }
            }
            .emitTo(gridPageDatas)
            .launchIn(scope)

        peerConnectionSubscribers.releaseOnCompletion().launchIn(scope)

        // Incoming video connections

        val connectionsConfig = attendeeList
            .map { attendees -> ConnectionsConfigMapper.map(attendees) }
            .distinctUntilChanged()

        // This chooses which connection configs to keep open. It yields none when the flag is off
        // or encryption is enabled. It yields only the enabled ids when encryption is neither
        // enabled nor disabled, and all configs when encryption is disabled. In that last case
        // paused ones are held by setPaused instead.
        val videoAttendeeIds = combine(
            e2eeState,
            freeSwitchState,
            connectionsConfig,
            enabledAttendeeIds,
        ) { e2ee, freeSwitch, connections, enabledIds ->
            when {
                !freeSwitch || e2ee.isEnabled -> emptyList()
                !e2ee.isDisabled -> connections.filter { enabledIds.contains(it.attendeeId) }
                else -> connections
            }
        }
            .mapLatestSuspending { configs -> subscriberConnectionsPool.updateConnections(configs) }
            .map { configs -> subscriberConnectionsPool.getSubscribers(configs) }
            .emitTo(peerConnectionSubscribers)

        // Nothing in this chain runs until it is launched here.
        videoAttendeeIds.launchIn(scope)

        // A subscriber is paused whenever its attendee id is missing from the enabled set. This is
        // re-applied when either the list or the set changes.
        peerConnectionSubscribers
            .combine(enabledAttendeeIds) { subscribers, enabledIds ->
                subscribers.forEach { it.setPaused(!enabledIds.contains(it.attendeeId)) }
            }
            .launchIn(scope)

        // flatMapLatest restarts the audio combination on each change of the encryption flag.
        // Audio plays only when audioState is true and encryption is not enabled.
        e2eeState
            .map { it.isEnabled }
            .distinctUntilChanged()
            .flatMapLatest { e2eeEnabled ->
                peerConnectionSubscribers.combine(audioState) { subscribers, audioEnabled ->
                    subscribers.forEach { it.setAudioEnabled(audioEnabled && !e2eeEnabled) }
                }
            }
            .launchIn(scope)

        // The latest simulcast config is pushed to every subscriber whenever either the subscriber
        // list or the config changes.
        peerConnectionSubscribers
            .combine(simulcastConfig) { subscribers, config ->
                subscribers.forEach { it.setSimulcast(config) }
            }
            .launchIn(scope)

        // start is called with the same scope for each subscriber of every new list, so the
        // connection work ends with scope.
        peerConnectionSubscribers
            .onEachLatest { subscribers -> subscribers.forEach { it.start(scope) } }
            .launchIn(scope)

        // Only node events matching "attendee-message" reach the pool, which applies them to its
        // connections.
        socketConnection.listenNodeEvent(NodeMessageFilter("attendee-message"))
            .collectIn(scope) { message -> subscriberConnectionsPool.onNodeMessage(message) }
    }

    /**
     * This is declared below startObserving but initialised during construction, so it exists
     * before startObserving can run.
     */
    private val gridPageDatas = MutableStateFlow<List<List<ActiveSessionRecord>>>(emptyList())

    override fun getGridPageData(pageIndex: Int): Flow<List<ActiveSessionRecord>> {
        // Emits an empty page when pageIndex is at or beyond the current page count; with the
        // initial empty list every index yields an empty page until the grid pages are computed.
        return gridPageDatas.map { it.getOrElse(pageIndex) { emptyList() } }
    }


    /**
     * This needs bindManagers to have created gridVideoManager. Page changes reach this class back
     * through pageRange and gridVisibleAttendeeLists.
     */
    override fun setGridPage(page: Int) {
        gridVideoManager.setPage(page)
    }

    override fun getActiveTalker(): Flow<ActiveSessionRecord?> {
        return activeTalkerState
    }

    override fun getVideoPausedState(): Flow<Boolean> {
        return videoPausedState
    }

    override fun getVisibleAttendees(): Flow<List<ActiveSessionRecord>> {
        return visibleAttendees
    }

    /**
     * This is read only by the videoMode combination in startObserving.
     */
    override fun setVideoVisible(isVisible: Boolean) {
        videoVisibleSet.value = isVisible
    }

    override fun getPeerConnectionsFlow(): Flow<List<PeerConnectionSubscriber>> = peerConnectionSubscribers

    override fun getPageRange(): Flow<Pair<Int, Int>> {
        return pageRange
    }

    /**
     * The size is passed straight to GridVideoManager, which owns the page layout.
     */
    override fun setGridPageSize(size: Int) {
        gridVideoManager.setPageSize(size)
    }
}
