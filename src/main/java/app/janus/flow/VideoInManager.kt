/*
 * VideoInManager decides which remote attendees' video to subscribe to and keeps the peer
 * subscribers configured to match. init must run before bindScope, because bindScope reads
 * lateinit flows taken from the listeners. The attendee list feeds the grid and active-talker
 * pagers, which write visible and active ids. Pause reasons turn those ids into a wanted set, and
 * the connection cache builds subscribers for it. sharedState publishes those subscribers, which
 * are then configured and started, and their room state is filtered into participants, the pinned
 * attendee and grid pages.
 */
package app.janus.flow

import attendee.IAttendeeManager
import audio.IAudioManager
import app.media.peer.ConnectionCache
import app.media.peer.RtcConnectionFactory
import app.call.media.E2eeState
import app.call.participants.ParticipantListener
import app.util.addToSet
import app.util.clearOnCompletion
import app.util.launchIn
import app.util.mapAsync
import app.util.onChange
import app.util.pipeTo
import app.util.removeFromSet
import app.util.replayFlowOf as replayValue
import app.util.resetOnCompletion
import app.util.resetToCurrentValue
import app.util.throttle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import media.IMediaManager
import attendee.Attendant
import app.analytics3.PauseChecker
import settings.IE2eeManager
import janus.event.AttendeeEvent
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import app.janus.peer.PeerConnectionSubscriber
import videoconfig.IVideoSubscriberConfigManager
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.config.SimulcastConfigs
import app.call.config.VideoConnectionInfo
import app.video.pager.ActiveTalkerVideoManager
import app.video.pager.VideoGridPager
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode

class VideoInManager(
    private val socket: SocketConnection,
    peerFactory: RtcConnectionFactory
) : PollController {
    /**
     * Pause reasons currently in force. An empty set means nothing is paused, and only setPaused
     * changes it.
     */
    private val pauseReasons = MutableStateFlow<Set<PauseReason>>(emptySet())
    /**
     * pageRange and pageList are written by the grid pager's listener and read by getPageRange and
     * the gridPages pipeline.
     */
    private val pageRange = MutableStateFlow(Pair(0, 0))
    private val pageList = MutableStateFlow<List<List<Long>>>(emptyList())
    /**
     * Room-state infos of subscribers whose attendee id is in the wanted set from combinedFlow.
     */
    private val participants = MutableStateFlow<List<VideoConnectionInfo>>(emptyList())
    private val pinnedAttendee = MutableStateFlow<VideoConnectionInfo?>(null)
    private lateinit var attendeeList: Flow<List<Attendant>>
    /**
     * Emits whatever PauseChecker.isPausedByNetworkOrUser returns for the current reason set.
     */
    private val screenFlow = pauseReasons.map { reasons -> PauseChecker.isPausedByNetworkOrUser(reasons) }
    private lateinit var gridVideoManager: VideoGridPager
    private lateinit var activeTalkerVideoManager: ActiveTalkerVideoManager
    private lateinit var simulcastConfig: Flow<SimulcastConfigs>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var videoMode: Flow<ConnectionMode>
    private lateinit var audioStateFlow: Flow<Boolean>
    /**
     * Replays the latest subscriber list, starting from empty, so a collector that subscribes late
     * still gets the current subscribers.
     */
    private val sharedState: MutableSharedFlow<List<PeerConnectionSubscriber>> = replayValue(emptyList())
    private val gridPages = MutableStateFlow<List<List<VideoConnectionInfo>>>(emptyList())
    private val visibleAttendeeIds = MutableStateFlow<List<Long>>(emptyList())
    private val activeAttendeeIds = MutableStateFlow<List<Long>>(emptyList())
    /**
     * Builds the wanted id set. With visible [1,2], active [3] and no reasons it gives {1,2,3}.
     * With only SCREEN_VISIBILITY it gives {3}. If any other reason is present it gives an empty
     * set, so all video drops.
     */
    private val combinedFlow = combine(pauseReasons, visibleAttendeeIds, activeAttendeeIds) { reasons, visible, active ->
        val result = mutableSetOf<Long>()
        if (reasons.isEmpty()) {
            result.addAll(visible)
            result.addAll(active)
        } else if (reasons.all { it == PauseReason.SCREEN_VISIBILITY }) {
            // While only screen visibility pauses video, the active talker stays subscribed.
            result.addAll(active)
        }
        result
    }
    private val videoModeTitle = MutableStateFlow<String?>(null)
    /**
     * Its update call returns the subscribers for the ids passed in, with the current e2ee and
     * freeSwitch values.
     */
    private val attendeeMessageChannel = ConnectionCache(peerFactory)
    /**
     * Starts false, so SCREEN_VISIBILITY is added as a pause once videoMode first emits.
     */
    private val videoVisible = MutableStateFlow(false)

    /**
     * Every pipeline runs in the given scope. Calling this before init throws on the first
     * lateinit read.
     */
    override fun bindScope(scope: CoroutineScope) {
        visibleAttendeeIds.resetOnCompletion(emptyList()).launchIn(scope)
        videoModeTitle.resetOnCompletion(null).launchIn(scope)
        combine(videoMode, videoVisible) { _, visible ->
            setPaused(!visible, PauseReason.SCREEN_VISIBILITY)
        }.launchIn(scope)
        // The mode turns the grid and active-talker pagers on and off (no pager reports ids while off).
        combine(videoMode, attendeeList.map { it.isNotEmpty() }) { mode, hasVideo -> VideoManagerSwitch(this).invoke(mode, hasVideo) }.launchIn(scope)
        attendeeList.launchIn(scope, gridVideoManager::onAttendeesChanged)
        attendeeList.launchIn(scope, activeTalkerVideoManager::setAttendees)
        participants.resetToCurrentValue().launchIn(scope)
        pinnedAttendee.resetToCurrentValue().launchIn(scope)
        // The empty case gets flowOf(emptyList()), so consumers see an empty list instead of
        // waiting on a combine that has no inputs.
        val subscriberInfos = sharedState
            .map { subscribers -> subscribers.map { it.getRoomStateFlow() } }
            .flatMapLatest { infos ->
                if (infos.isEmpty()) flowOf(emptyList()) else combine(infos) { it.toList() }
            }
        // A subscriber is kept only while its attendee is wanted.
        combine(combinedFlow, subscriberInfos) { ids, infos ->
            infos.filter { it.attendeeId in ids }
        }.pipeTo(participants).launchIn(scope)
        // Matches on the string form of the id, so a title of "42" selects attendee 42. It writes
        // null when nothing matches or the title is null.
        combine(videoModeTitle, subscriberInfos) { id, infos ->
            pinnedAttendee.value = infos.firstOrNull { it.attendeeId.toString() == id }
        }.launchIn(scope)
        // At most one update per 500 ms. Ids that have no info are dropped, so pages [[1,2],[3]]
        // with infos for 1 and 3 become [[1],[3]].
        combine(participants.throttle(500L), pageList) { infos, pages ->
            pages.map { page -> page.mapNotNull { id -> infos.firstOrNull { it.attendeeId == id } } }
        }.pipeTo(gridPages).launchIn(scope)
        sharedState.clearOnCompletion().launchIn(scope)
        // Attendant ids that do not parse as Long are skipped. distinctUntilChanged stops
        // identical lists from triggering a cache update.
        val attendeeIds = attendeeList.map { attendees -> attendees.mapNotNull { it.attendantId.toLongOrNull() } }.distinctUntilChanged()
        // Only wanted ids that are still in the attendee list reach the cache, and any change in
        // e2ee or freeSwitch state triggers a new update.
        val subscriptions = combine(e2eeState, freeSwitchState, attendeeIds, combinedFlow) { e2ee, freeSwitch, ids, videoIds ->
            Triple(e2ee, freeSwitch, videoIds.filter { it in ids })
        }.mapAsync { (e2ee, freeSwitch, ids) ->
            attendeeMessageChannel.update(ids, e2ee, freeSwitch)
        }
        // When two subscribers share a stream id, the first one is kept.
        subscriptions.map { subscribers -> subscribers.distinctBy { it.getStreamId() } }
            .pipeTo(sharedState).launchIn(scope)
        // Subscribers stay in the list while their video is switched off, depending on whether
        // their config id is wanted.
        combine(sharedState, combinedFlow) { subscribers, ids ->
            subscribers.forEach { it.setVideoEnabled(it.getConfigId() in ids) }
        }.launchIn(scope)
        // E2EE goes on only when the session has a key and the audio state is true.
        // flatMapLatest drops the inner combine each time the enabled flag changes.
        e2eeState.map { it.key != null }.distinctUntilChanged()
            .flatMapLatest { enabled ->
                combine(sharedState, audioStateFlow) { subscribers, audio ->
                    subscribers.forEach { it.setE2eeEnabled(enabled && audio) }
                }
            }.launchIn(scope)
        // Each subscriber gets the simulcast config looked up by its own config id.
        combine(sharedState, simulcastConfig) { subscribers, config ->
            subscribers.forEach { it.setSubscriberConfig(config.getConfig(it.getConfigId())) }
        }.launchIn(scope)
        sharedState.onChange { _, subscribers -> subscribers.forEach { it.start(scope) } }.launchIn(scope)
        val filter = NamedEventFilter("attendee-message")
        // flow { emitAll } defers listenNodeEvent until collection, so the socket filter is only
        // registered inside the bound scope.
        flow { emitAll(socket.listenNodeEvent<AttendeeEvent>(filter)) }.launchIn(scope, RestartVideoPlayHandler(this)::invoke)
    }

    /**
     * Several reasons can be active at once, and video resumes only after every reason has been
     * removed. Adding a reason that is already present leaves the set as it is.
     */
    override fun setPaused(isPaused: Boolean, pauseReason: PauseReason) {
        if (isPaused) {
            pauseReasons.addToSet(pauseReason)
        } else {
            pauseReasons.removeFromSet(pauseReason)
        }
    }

    /**
     * A page index outside the current pages yields an empty list.
     */
    override fun getGridPageData(page: Int): Flow<List<VideoConnectionInfo>> {
        return gridPages.map { pages -> pages.getOrNull(page) ?: emptyList() }
    }

    /**
     * Each dependency is found by type among the listeners. A missing type makes find return null,
     * and the cast then throws. IMediaManager supplies both freeSwitchState and videoMode.
     */
    override fun init(list: List<ParticipantListener>) {
        simulcastConfig = list.find { it is IVideoSubscriberConfigManager }
            .let { it as IVideoSubscriberConfigManager }.getConfigState()
        e2eeState = list.find { it is IE2eeManager }.let { it as IE2eeManager }.currentKey
        freeSwitchState = list.find { it is IMediaManager }.let { it as IMediaManager }.freeSwitchState
        audioStateFlow = list.find { it is IAudioManager }.let { it as IAudioManager }.audioEnabled
        videoMode = list.find { it is IMediaManager }.let { it as IMediaManager }.videoMode
        // Hidden attendees never reach the pagers or the subscription pipeline.
        attendeeList = list.find { it is IAttendeeManager }
            .let {
                (it as IAttendeeManager).observeAttendees()
                    .map { attendees -> attendees.filter { attendee -> !attendee.isHidden } }
            }
        // The pager reports its results by writing into these three state flows.
        gridVideoManager = VideoGridPager(
            VideoGridPager.GridFlowListener(
                visibleAttendeeIds,
                pageRange,
                pageList
            )
        )
        // The active-talker pager writes active ids and the pinned title, which bindScope turns
        // into pinnedAttendee.
        activeTalkerVideoManager = ActiveTalkerVideoManager(
            ActiveTalkerVideoManager.FlowActiveTalkerListener(
                activeAttendeeIds,
                videoModeTitle
            )
        )
    }

    override fun getPageRange(): Flow<Pair<Int, Int>> {
        return pageRange
    }

    /**
     * Delegates to the grid pager, whose listener updates the page flows.
     */
    override fun setGridPage(page: Int) {
        gridVideoManager.setCurrentPage(page)
    }

    override fun getScreenFlow(): Flow<Boolean> {
        return screenFlow
    }

    override fun getParticipants(): Flow<List<VideoConnectionInfo>> {
        return participants
    }

    override fun getPinnedAttendeeFlow(): Flow<VideoConnectionInfo?> {
        return pinnedAttendee
    }

    override fun getStateFlow(): Flow<List<PeerConnectionSubscriber>> {
        return sharedState
    }

    /**
     * Read by bindScope, which adds or removes the SCREEN_VISIBILITY pause.
     */
    override fun setVideoVisible(visible: Boolean) {
        videoVisible.value = visible
    }

    override fun setGridPageSize(size: Int) {
        gridVideoManager.setPageSize(size)
    }

    /**
     * The same flow that getStateFlow returns, exposed with the SharedFlow type.
     */
    fun getSharedState(): SharedFlow<List<PeerConnectionSubscriber>> {
        return sharedState
    }

    fun getGridVideoManager() = gridVideoManager
    fun getActiveTalkerVideoManager() = activeTalkerVideoManager
    fun getVisibleAttendeeIds() = visibleAttendeeIds
    fun getActiveAttendeeIds() = activeAttendeeIds

    /**
     * Exposed as mutable, but the bindScope pipeline overwrites it whenever the title or the
     * subscriber infos change.
     */
    fun getPinnedAttendee(): MutableStateFlow<VideoConnectionInfo?> {
        return pinnedAttendee
    }

}
