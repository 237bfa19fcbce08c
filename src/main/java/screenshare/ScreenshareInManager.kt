/*
 * Turns the attendee list, pause reasons, selected ids and signaling topics into remote
 * screen-share subscribers and the state flows built on them. onParticipantsChanged must run
 * before onParticipantEvent, because it assigns the lateinit flows that onParticipantEvent reads
 * when it launches its collectors. Selected ids, which the VideoSelection listener is given, are
 * emptied while any pause reason is set. They are then filtered by free-switch state and present
 * attendees, and mapped through the cache to subscribers in videoTracks. videoTracks drives audio
 * mute, track start and the room-state flows in attendeeStates, which in turn yield the presenter
 * and hasActiveSpeaker.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.config.VideoConnectionInfo
import app.call.media.E2eeState
import app.call.media.VideoRestriction
import app.call.participants.ParticipantListener
import app.janus.listeners.AudioManager2
import app.janus.peer.PeerConnectionSubscriber
import app.media.peer.ConnectionCache
import app.media.peer.RtcConnectionFactory
import app.network.IE2eeManager as E2eeManager2
import app.network.MeetingNetwork
import app.util.addToSet as add
import app.util.clearOnCompletion
import app.util.combineToList
import app.util.emitToTransformed as emitEachTo
import app.util.emitTo
import app.util.forEachNew
import app.util.launchIn
import kotlinx.coroutines.flow.onEach as onValue
import app.util.removeFromSet as remove
import app.util.replayFlowOf as replayValue
import app.util.resetOnCompletion
import app.util.resetToCurrentValue
import app.video.pager.VideoSelection
import attendee.Attendant
import attendee.Content
import attendee2.AttendeeManager2
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.flatMapLatest
import media.MediaManager

class ScreenshareInManager(
    internal val signaling: SocketConnection,
    factory: RtcConnectionFactory
) : ParticipantStateSource {

    /**
     * Assigned only in onParticipantsChanged; reading any of these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var audioMute: Flow<Boolean>
    private lateinit var attendeeList: Flow<List<Attendant>>
    private lateinit var screenShareVideoManager: VideoSelection
    private lateinit var downLinkLimitMode: Flow<VideoRestriction>

    /**
     * A set, so adding the same reason twice keeps one entry and a single remove clears it.
     */
    private val pauseReasons = MutableStateFlow<Set<PauseReason>>(emptySet())

    private val activeIds = MutableStateFlow<List<Long>>(emptyList())
    private val presenter = MutableStateFlow<VideoConnectionInfo?>(null)
    private val attendeeStates: MutableStateFlow<List<VideoConnectionInfo>> = MutableStateFlow(emptyList())
    /**
     * Replays the latest content, starting from null, to each new collector.
     */
    private val sharedEvents: MutableSharedFlow<Content?> = replayValue(null)
    /**
     * No replay and no buffer, so a collector that subscribes late misses earlier playing flags.
     */
    private val playingEvents = MutableSharedFlow<Boolean>()

    /**
     * True when at least one state is enabled; an empty list gives false.
     */
    private val hasActiveSpeaker = attendeeStates.map { states -> states.firstOrNull { it.isEnabled } != null }
    internal val videoTracks: MutableSharedFlow<List<PeerConnectionSubscriber>> = replayValue(emptyList())
    private val hasPauseReasons = pauseReasons.map { !it.isEmpty() }
    /**
     * Selected ids from the VideoSelection listener, before pause gating.
     */
    private val ids = MutableStateFlow<List<Long>>(emptyList())
    private val enabledAttendeeIdsWithPause: Flow<List<Long>>

    private val cache: ConnectionCache = ConnectionCache(factory)

    init {
        // While any pause reason is set, no attendee id is enabled.
        enabledAttendeeIdsWithPause = hasPauseReasons.combine(ids) { active, l ->
            if (active) emptyList() else l
        }
    }

    /**
     * Every collector is launched in scope; the flows read here are the ones onParticipantsChanged
     * last assigned.
     */
    override fun onParticipantEvent(scope: CoroutineScope) {
        ids.resetOnCompletion(emptyList()).launchIn(scope)
        activeIds.resetOnCompletion(emptyList()).launchIn(scope)
        attendeeList.launchIn(scope, screenShareVideoManager::onAttendeesChanged)

        videoTracks.clearOnCompletion().launchIn(scope)
        // Non-numeric attendant ids become null and never match an enabled id. The chain below
        // passes the shown ids to cache.retainOnly first, then maps each through
        // cache.subscriberFor with the current e2ee state, so videoTracks gets one subscriber per
        // shown id in the same order.
        val presentAttendeeIds = attendeeList.map { attendees -> attendees.map { it.attendantId.toLongOrNull() } }.distinctUntilChanged()
        // Shown ids are the enabled ids that still belong to a present attendee; until the
        // free-switch state is true the list is empty. Example: enabled [1, 2, 3] with present [2,
        // 3, 4] gives [2, 3].
        combine(e2eeState, freeSwitchState, presentAttendeeIds, enabledAttendeeIdsWithPause) { e2ee, freeSwitch, presentIds, enabledIds ->
            Pair(e2ee, if (!freeSwitch) emptyList<Long>() else enabledIds.filter { it in presentIds })
        }.onValue { (_, shownIds) -> cache.retainOnly(shownIds) }
            .map { (e2ee, shownIds) -> shownIds.map { cache.subscriberFor(it, e2ee) } }
            .emitTo(videoTracks)
            .launchIn(scope)
        // Reruns on each track list or mute change, so newly added tracks also receive the current
        // mute value.
        videoTracks.combine(audioMute) { tracks, muted ->
            tracks.forEach { it.setAudioMuted(muted) }
        }.launchIn(scope)
        videoTracks.forEachNew { track -> track.start(scope) }.launchIn(scope)

        presenter.resetToCurrentValue().launchIn(scope)
        // The presenter is the first attendee whose hasScreenVideo is true (null counts as false).
        // It is null when there is no such attendee or no state with its id. Example: attendees 1
        // (false) and 2 (true) with states for 2 and 3 give the state of 2.
        attendeeList.map { attendees -> attendees.firstOrNull { it.hasScreenVideo == true }?.attendantId?.toLongOrNull() }
            .combine(attendeeStates) { presenterId, states -> states.firstOrNull { it.attendeeId == presenterId } }
            .emitTo(presenter)
            .launchIn(scope)
        attendeeStates.resetToCurrentValue().launchIn(scope)
        // Only tracks of enabled ids contribute, so a pause also drops them here; flatMapLatest
        // switches to the room-state flows of the newest track list.
        enabledAttendeeIdsWithPause.combine(videoTracks) { enabledIds, tracks ->
            tracks.filter { it.attendeeId in enabledIds }
        }.flatMapLatest { tracks -> tracks.map { it.getRoomStateFlow() }.combineToList() }
            .emitTo(attendeeStates)
            .launchIn(scope)

        downLinkLimitMode.launchIn(scope) { mode -> cache.setVideoRestriction(mode) }
        freeSwitchState.launchIn(scope) { enabled -> cache.setFreeSwitchEnabled(enabled) }
        // The shared content each content event tells of goes on to the content observers.
        val ownId = { signaling.getCurrentSession()?.attendantId }
        // ownId is read per event, so it follows the current session and is null without one; only
        // non-null results are emitted.
        signaling.observeTopic("content-initiating").launchIn(scope) { event -> cache.onShareInitiating(event, ownId())?.let { sharedEvents.emit(it) } }
        signaling.observeTopic("content-status").launchIn(scope) { event -> cache.onShareStatus(event, ownId())?.let { sharedEvents.emit(it) } }
        // Each event first yields a playing flag from cache.isPlaying, then any content result.
        signaling.observeTopic("content-playing")
            .emitEachTo(playingEvents) { event -> cache.isPlaying(event) }
            .launchIn(scope) { event -> cache.onSharePlaying(event, ownId())?.let { sharedEvents.emit(it) } }
        // Unlike the other content topics, stopped events are handled without the own attendant
        // id.
        signaling.observeTopic("content-stopped")
            .emitEachTo(playingEvents) { event -> cache.isPlaying(event) }
            .launchIn(scope) { event -> cache.onShareStopped(event)?.let { sharedEvents.emit(it) } }
        // Attendee messages only update the cache and emit nothing here.
        signaling.observeTopic("attendee-message").launchIn(scope) { message -> cache.onAttendeeMessage(message) }
    }

    /**
     * enabled true adds the reason, which empties the enabled ids; false removes it.
     */
    override fun setAudioMode(enabled: Boolean, pauseReason: PauseReason) {
        if (enabled) {
            pauseReasons.add(pauseReason)
        } else {
            pauseReasons.remove(pauseReason)
        }
    }

    /**
     * Each listener is the first of its type in list. If one is missing, the cast of null to a
     * non-null type throws. Calling this again after onParticipantEvent does not change the flows
     * that were already collected.
     */
    override fun onParticipantsChanged(list: List<ParticipantListener>) {
        e2eeState = (list.firstOrNull { it is E2eeManager2 } as E2eeManager2).currentKey
        freeSwitchState = (list.firstOrNull { it is MediaManager } as MediaManager).freeSwitchState
        audioMute = (list.firstOrNull { it is AudioManager2 } as AudioManager2).audioMute
        downLinkLimitMode = (list.firstOrNull { it is MeetingNetwork } as MeetingNetwork).observeLinks()
        // The current user is dropped, so the own attendee is never shown or treated as presenter.
        attendeeList = (list.firstOrNull { it is AttendeeManager2 } as AttendeeManager2).observeAttendees()
            .map { attendees -> attendees.filter { !it.isCurrentUser } }
        val listener = VideoSelection.FlowVideoSelectionListener(ids, activeIds)
        screenShareVideoManager = VideoSelection(listener)
    }

    override fun observeMeetingInfo(): Flow<Boolean> {
        return playingEvents
    }

    override fun observeParticipantIds(): Flow<List<Long>> {
        return activeIds
    }

    override fun observeParticipantsSnapshot(): SharedFlow<Content?> {
        return sharedEvents
    }

    override fun observeLocalState(): Flow<Boolean> {
        return hasActiveSpeaker
    }

    override fun observeActiveSpeaker(): Flow<VideoConnectionInfo?> {
        return presenter
    }

    override fun observeParticipants2(): Flow<List<VideoConnectionInfo>> {
        return attendeeStates
    }

    override fun observeParticipants(): SharedFlow<List<PeerConnectionSubscriber>> {
        return videoTracks
    }

    /**
     * Needs onParticipantsChanged first, which creates screenShareVideoManager.
     */
    override fun selectParticipant(id: Long) {
        screenShareVideoManager.setCurrentScreen(id)
    }
}
