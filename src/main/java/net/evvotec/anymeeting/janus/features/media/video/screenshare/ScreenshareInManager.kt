/*
 * Manages incoming screen-share streams. It turns the E2EE state, a free-switch flag, the visible
 * attendees and the pause reasons into a list of connection ids, and keeps a pool of subscriber
 * connections that matches that list. From those connections it derives the active screen-share
 * sessions and the primary one, which belongs to a presenting attendee. init must run before
 * start, because start reads the lateinit flows that init takes from sibling components. Every
 * pipeline started by start runs in the scope the caller passes in.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import attendee.IAttendeeManager
import audio.IAudioManager
import component.IComponent
import connection.ConnectionId
import e2ee.E2eeState
import mapper.IConnectionIdMapper
import media.IMediaManager
import model.Attendee2
import model.ScreenShareInfo
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.SubscriberConnectionsPool
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber
import net.evvotec.anymeeting.janus.util.addItem
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.flattenToList
import net.evvotec.anymeeting.janus.util.onEachLatest
import net.evvotec.anymeeting.janus.util.onEachValue
import net.evvotec.anymeeting.janus.util.releaseReplaced
import net.evvotec.anymeeting.janus.util.removeItem
import net.evvotec.anymeeting.janus.util.replaySharedFlow
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.trackChanges
import net.evvotec.anymeeting.janus.util.withLatestFrom
import screenshare.IScreenshareInManager
import session.ActiveSessionRecord
import settings.IE2eeManager
import settings.IMeetingNetworkManager
import video.ScreenShareVideoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map

class ScreenshareInManager(
    internal val socketConnection: SocketConnection,
    factory: RtcConnectionFactory
) : IScreenshareInManager {

    /**
     * Assigned only in init; calling start before init throws UninitializedPropertyAccessException
     * on the first read of these lateinit flows.
     */
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var audioMute: Flow<Boolean>
    private val pauseReasons = MutableStateFlow<Set<PauseReason>>(emptySet())
    private lateinit var attendeeList: Flow<List<Attendee2>>
    private lateinit var downLinkLimitMode: Flow<BandwidthLimitMode>
    /**
     * Handed to ScreenShareVideoManager together with attendeeIds in init, so the video manager
     * and this class share the same state.
     */
    private val enabledAttendeeIds: MutableStateFlow<List<Long>> = MutableStateFlow(emptyList())
    private val primaryScreenShare: MutableStateFlow<ActiveSessionRecord?> = MutableStateFlow(null)


    private val screenShareAttendees = MutableStateFlow<List<ActiveSessionRecord>>(emptyList())
    /**
     * Starts out holding null, so a collector gets null until share info is emitted.
     */
    private val screenShareData: MutableSharedFlow<ScreenShareInfo?> = replaySharedFlow(null)
    private val playingState = MutableSharedFlow<Boolean>()
    /**
     * True whenever at least one screen-share session is listed, so it follows everything that
     * feeds screenShareAttendees, including pausing.
     */
    private val isScreenShareActiveFlow: Flow<Boolean> = screenShareAttendees.map { it.isNotEmpty() }
    private val subscriberConnectionsFlow: MutableSharedFlow<List<PeerConnectionSubscriber>> =
        replaySharedFlow(emptyList())

    private val pausedFlow = pauseReasons.map { it.isNotEmpty() }
    /**
     * These ids pass through enabledAttendeeIdsWithPause only while no pause reason is set.
     */
    private val attendeeIds = MutableStateFlow<List<Long>>(emptyList())

    // No attendee is enabled while any pause reason is set
    private val enabledAttendeeIdsWithPause: Flow<List<Long>> =
        combine(pausedFlow, attendeeIds) { paused, ids ->
            if (paused) emptyList() else ids
        }
    private lateinit var screenShareVideoManager: ScreenShareVideoManager

    /**
     * Created once from the factory, so the connections it holds persist across emissions of the
     * id list in start.
     */
    private val subscriberConnectionsPool = SubscriberConnectionsPool(factory)

    /**
     * The list must hold a component of each of the five interfaces; if one is missing,
     * firstOrNull returns null and the cast to the non-null type throws.
     */
    override fun init(list: List<IComponent>) {
        e2eeState = (list.firstOrNull { it is IE2eeManager } as IE2eeManager).getE2eeState()
        freeSwitchState = (list.firstOrNull { it is IMediaManager } as IMediaManager).getFreeSwitchState()
        audioMute = (list.firstOrNull { it is IAudioManager } as IAudioManager).getAudioMuteState()
        downLinkLimitMode =
            (list.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager).getDownLinkLimitMode()
        val attendeeManager = list.firstOrNull { it is IAttendeeManager } as IAttendeeManager
        // Hidden attendees are dropped here, so neither the connection ids, nor the presenter
        // lookup, nor the video manager ever see them.
        attendeeList = attendeeManager.getAttendees().map { attendees -> attendees.filter { !it.isHidden() } }
        screenShareVideoManager =
            ScreenShareVideoManager(ScreenShareVideoManager.Params(attendeeIds, enabledAttendeeIds))
    }

    /**
     * Reasons are kept in a set, so several callers can pause independently. For example, pausing
     * with reasons A and B and then unpausing A still leaves sharing paused until B is removed
     * too.
     */
    override fun setPaused(paused: Boolean, pauseReason: PauseReason) {
        if (paused) pauseReasons.addItem(pauseReason) else pauseReasons.removeItem(pauseReason)
    }

    fun getScreenShareDataFlow(): SharedFlow<ScreenShareInfo?> = screenShareData

    override fun getScreenShareDataState(): Flow<ScreenShareInfo?> = screenShareData

    override fun getScreenShareAttendees(): Flow<List<ActiveSessionRecord>> = screenShareAttendees

    override fun getEnabledAttendeeIds(): Flow<List<Long>> = enabledAttendeeIds

    override fun getPlayingState(): Flow<Boolean> = playingState

    override fun isScreenShareActive(): Flow<Boolean> = isScreenShareActiveFlow

    fun getSubscriberConnectionsState(): SharedFlow<List<PeerConnectionSubscriber>> = subscriberConnectionsFlow

    override fun getPrimaryScreenShare(): Flow<ActiveSessionRecord?> = primaryScreenShare

    override fun getSubscriberConnections(): Flow<List<PeerConnectionSubscriber>> = subscriberConnectionsFlow

    /**
     * Wires every pipeline into the given scope: connection ids lead to pooled subscribers, then
     * to sessions, then to the primary share. Pool settings and node event listeners are wired in
     * the same scope.
     */
    override fun start(scope: CoroutineScope) {
        attendeeIds.resetOnCompletion(emptyList()).launchIn(scope)
        enabledAttendeeIds.resetOnCompletion(emptyList()).launchIn(scope)
        attendeeList.collectIn(scope, screenShareVideoManager::updateAttendees)

        subscriberConnectionsFlow.releaseReplaced().launchIn(scope)
        val enabledAttendees = attendeeList.map { attendees ->
            IConnectionIdMapper.mapAttendees(attendees)
        }.distinctUntilChanged()

        // Connections are kept only while freeSwitchState is true and E2EE is off
        val shareData = combine(
            e2eeState,
            freeSwitchState,
            enabledAttendees,
            enabledAttendeeIdsWithPause
        ) { e2ee, freeSwitch, config, enabledForAttendees ->
            if (freeSwitch && !e2ee.isEnabled()) {
                // Example: the mapped config holds connections for attendees 1, 2 and 3, and
                // enabledForAttendees is [2]; only attendee 2's connection ids remain. While
                // paused, enabledForAttendees is empty, so this yields an empty list.
                config.filter { enabledForAttendees.contains(it.getAttendeeId()) }
            } else {
                emptyList<ConnectionId>()
            }
        }.onEachValue { connections ->
            subscriberConnectionsPool.retain(connections)
        }

        shareData.map { data ->
            data.map { subscriberConnectionsPool.getConnection(it, socketConnection) }
        }.emitTo(subscriberConnectionsFlow).launchIn(scope)
        // Reapplies the mute state to every subscriber when either the list or the mute flag
        // changes, so newly created connections also pick up the current mute.
        combine(subscriberConnectionsFlow, audioMute) { subscribers, muted ->
            subscribers.forEach { it.setAudioMuted(muted) }
        }.launchIn(scope)
        // Every subscriber in the latest list is told to observe its start within the manager's
        // scope.
        subscriberConnectionsFlow.onEachLatest { subscribers ->
            subscribers.forEach { it.observeStarted(scope) }
        }.launchIn(scope)

        primaryScreenShare.trackChanges().launchIn(scope)
        val presenterIds =
            attendeeList.map { attendees -> attendees.filter { it.isPresenting() }.map { it.getId() } }
        // Example: there are sessions for attendees 5 and 7, and the presenters are [7]; the
        // result is attendee 7's session. If no session belongs to a presenter, primaryScreenShare
        // becomes null.
        combine(presenterIds, screenShareAttendees) { ids, sessions ->
            sessions.firstOrNull { ids.contains(it.getAttendeeId()) }
        }.emitTo(primaryScreenShare).launchIn(scope)

        screenShareAttendees.trackChanges().launchIn(scope)
        // Only subscribers of enabled attendees contribute their sessions, which are flattened
        // into one list. While paused, the id list is empty, so the list clears and
        // isScreenShareActive turns false.
        combine(enabledAttendeeIdsWithPause, subscriberConnectionsFlow) { ids, subscribers ->
            subscribers.filter { ids.contains(it.getAttendeeId()) }.map { it.getScreenShareSessions() }
        }.flattenToList().emitTo(screenShareAttendees).launchIn(scope)

        // The pool's bandwidth limit mode and free-switch flag follow the latest settings for as
        // long as the scope lives.
        downLinkLimitMode.collectIn(scope) {
            subscriberConnectionsPool.setBandwidthLimitMode(it)
        }
        freeSwitchState.collectIn(scope) {
            subscriberConnectionsPool.setFreeSwitchEnabled(it)
        }

        socketConnection.listenNodeEvent(NodeMessageFilter("content-initiating")).collectIn(scope) { }
        socketConnection.listenNodeEvent(NodeMessageFilter("content-status")).collectIn(scope) { }
        socketConnection.listenNodeEvent(NodeMessageFilter("content-playing"))
            .withLatestFrom(playingState) { event, _ -> event }.collectIn(scope) { }
        socketConnection.listenNodeEvent(NodeMessageFilter("content-stopped"))
            .withLatestFrom(playingState) { event, _ -> event }.collectIn(scope) { }
        socketConnection.listenNodeEvent(NodeMessageFilter("attendee-message")).collectIn(scope) { }
    }

    /**
     * Delegates to the video manager that init created.
     */
    override fun showAttendeeVideo(userId: Long) {
        screenShareVideoManager.showAttendeeVideo(userId)
    }
}
