/*
 * Keeps the meeting's attendee and invited-attendee sets in state flows fed by socket node events,
 * and exposes them to readers as flows. bindManagers must run before observeAttendees, because it
 * fills the lateinit flows that observeAttendees combines and collects. Node events change
 * attendeeSource and invitedAttendeeSource, and a free-switch signal clears both. A combine merges
 * attendeeSource with debug clones into partialAttendeeSource, which is what getAttendeeSetFlow
 * serves. The three suspend request methods send a request over the socket and route failures to
 * the socket's request errors as USER_ACTION_FAILED.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.attendee.AttendeeNotification
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.util.emitRequestErrors
import net.evvotec.anymeeting.janus.util.addToStateSet
import net.evvotec.anymeeting.janus.util.removeFromStateSet
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import net.evvotec.anymeeting.janus.util.whenTrue
import net.evvotec.anymeeting.janus.util.emitTo
import app.util.launchIn as collectIn
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import manager.IAttendeeManager
import model.Attendee2
import model.AttendeeSetState
import model.AttendeeUpdate
import model.InvitedAttendee
import model.ScreenShareInfo
import meeting.MeetingContext
import request.SlowlinkEvent
import request.AttendeeActionRequest
import command.RemoveAttendeeEvent
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.audio.IAudioManager
import net.evvotec.anymeeting.janus.features.media.video.screenshare.IScreenshareInManager
import net.evvotec.anymeeting.janus.features.settings.IDebugSettingsManager
import component.IComponent

/**
 * Attendee state holder; all of its collectors run in the scope passed to observeAttendees, so
 * cancelling that scope stops every update.
 */
class AttendeeManager(
    internal val socketConnection: SocketConnection,
    private val meetingContext: MeetingContext
) :
    IAttendeeManager {

    internal val logger: AppLogger = LoggerFactory.createLogger(
        "AttendeeManager",
        "Meeting connection"
    )

    /**
     * These four flows are assigned only in bindManagers; reading them in observeAttendees before
     * that call throws because they are uninitialized.
     */
    private lateinit var debugVideoCloneCount: Flow<Int>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var micMute: Flow<Boolean>
    private lateinit var screenShareInfo: Flow<ScreenShareInfo>

    /**
     * Carries mute-state-updated notifications; callers get it as a mutable flow from
     * getAttendeeNotifications and as a read-only flow from getNorsaTia.
     */
    private val norsaTia = MutableSharedFlow<AttendeeNotification>()
    /**
     * Exposed as a mutable flow by getAttendeeUpdateFlow and as a read-only flow by
     * getAttendeeUpdates.
     */
    private val attendeeUpdates = MutableSharedFlow<AttendeeUpdate>()

    /**
     * Holds only the debug video clones built at the end of observeAttendees; it is empty while
     * the clone count is zero or less.
     */
    private val attendees = MutableStateFlow(setOf<Attendee2>())
    /**
     * Server-driven attendee set: node events add and remove items here, and a true free-switch
     * state resets it to empty.
     */
    internal val attendeeSource = MutableStateFlow(AttendeeSetState<Attendee2>())
    internal val invitedAttendeeSource = MutableStateFlow(AttendeeSetState<InvitedAttendee>())
    /**
     * attendeeSource items plus the debug clones, written only by the combine in observeAttendees.
     */
    private val partialAttendeeSource = MutableStateFlow(AttendeeSetState<Attendee2>())

    /**
     * Only distinct states reach this map, because a state flow skips a value equal to its current
     * one.
     */
    private val attendeeSetFlow: Flow<Set<Attendee2>> =
        partialAttendeeSource.map { it.items }
    private val invitedAttendeeSetFlow: Flow<Set<InvitedAttendee>> =
        invitedAttendeeSource.map { it.items }

    fun getAttendeeNotifications(): MutableSharedFlow<AttendeeNotification> = norsaTia

    fun getAttendeeUpdateFlow(): MutableSharedFlow<AttendeeUpdate> = attendeeUpdates

    override fun bindManagers(managers: List<IComponent>) {
        // The list must hold a component of each of the four types; if one is missing, firstOrNull
        // yields null and the cast to the non-null type throws.
        val mediaManager = managers.firstOrNull { it is IMediaManager } as IMediaManager
        freeSwitchState = mediaManager.freeSwitchStateFlow()

        val debugManager = managers.firstOrNull { it is IDebugSettingsManager } as IDebugSettingsManager
        debugVideoCloneCount = debugManager.debugVideoCloneCount()

        val audioManager = managers.firstOrNull { it is IAudioManager } as IAudioManager
        micMute = audioManager.micMuteFlow()

        val screenshareInManager =
            managers.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager
        screenShareInfo = screenshareInManager.screenShareInfo()
    }

    override suspend fun requestAttendeeReset() {
        // collect() suspends until the request flow completes, so the caller resumes only after
        // the send and any error emission have finished.
        socketConnection.sendRequestWithoutResponse(SlowlinkEvent(5), false)
            .emitRequestErrors(
                socketConnection.getRequestErrors(),
                RequestError.Type.USER_ACTION_FAILED
            ).collect()
    }

    override suspend fun sendAttendeeRequest(requestName: String) {
        // Same send-and-report pattern as requestAttendeeReset, with the caller's request name in
        // the payload.
        socketConnection.sendRequestWithoutResponse(AttendeeActionRequest(requestName, 2), false)
            .emitRequestErrors(
                socketConnection.getRequestErrors(),
                RequestError.Type.USER_ACTION_FAILED
            ).collect()
    }

    /**
     * Same pattern again; the id goes out in the event, and local state changes only when a
     * remove-attendee event comes back.
     */
    override suspend fun removeAttendee(id: String) {
        socketConnection.sendRequestWithoutResponse(RemoveAttendeeEvent(id), false)
            .emitRequestErrors(
                socketConnection.getRequestErrors(),
                RequestError.Type.USER_ACTION_FAILED
            ).collect()
    }

    /**
     * Launches collectors on every call, so calling it twice on live scopes applies each event
     * twice.
     */
    override fun observeAttendees(scope: CoroutineScope) {
        with(attendeeSource.resetOnCompletionWithCurrent()) {
            launchIn(scope)
        }
        with(partialAttendeeSource.resetOnCompletionWithCurrent()) {
            launchIn(scope)
        }
        // combine emits nothing until all four flows have emitted once. After that, a change in
        // any of them recomputes the set. Screen-share and mic values are ignored and only trigger
        // the recomputation. For example, source items {A, B} and clones {A0, A1} give {A, B, A0,
        // A1}.
        combine(attendeeSource, attendees, screenShareInfo, micMute) { source,
                                                                       clones,
                                                                       _,
                                                                       _ ->
            AttendeeSetState(source.items + clones)
        }.emitTo(partialAttendeeSource)
            .launchIn(scope)

        // Each emission from this flow replaces the attendee state with an empty one.
        freeSwitchState.whenTrue {}.collectIn(scope) {
            attendeeSource.value = AttendeeSetState()
        }

        // The Attendee2 parsed from each remove-attendee message is removed from attendeeSource.
        with(socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("remove-attendee"))) {
            collectIn(scope) {
                attendeeSource.removeFromStateSet(it)
            }
        }

        with(
            socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("add-attendee"))
        ) {
            collectIn(scope) {
                // Add, partial, audio, video, screen-video and partial-property events are all
                // handled the same way, through addToStateSet.
                attendeeSource.addToStateSet(it)
            }
        }

        with(
            socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("attendee-partial"))
        ) {
            collectIn(scope) {
                attendeeSource.addToStateSet(it)
            }
        }

        with(socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("audio-updated"))) {
            collectIn(scope) {
                attendeeSource.addToStateSet(it)
            }
        }

        with(socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("video-updated"))) {
            collectIn(scope) {
                attendeeSource.addToStateSet(it)
            }
        }

        with(socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("screen-video-updated"))) {
            collectIn(scope) {
                attendeeSource.addToStateSet(it)
            }
        }

        with(
            socketConnection.listenNodeEvent<Attendee2>(NodeMessageFilter("attendee-partial-property"))
        ) {
            collectIn(scope) {
                attendeeSource.addToStateSet(it)
            }
        }


        // Also clears invited attendees when the free-switch state turns true, in a separate
        // collector from the one above.
        freeSwitchState.whenTrue {}.collectIn(scope) {
            invitedAttendeeSource.value = AttendeeSetState()
        }

        with(
            socketConnection.listenNodeEvent<InvitedAttendee>(NodeMessageFilter("invited-attendee-partial-property"))
        ) {
            collectIn(scope) {
                invitedAttendeeSource.addToStateSet(it)
            }
        }
        // Matches on the message name alone, and the payload is ignored; any such message empties
        // the invited set.
        socketConnection.listenNodeMessages("clear-invited-attendees").collectIn(scope) {
            invitedAttendeeSource.value = AttendeeSetState()
        }

        with(
            socketConnection.listenNodeEvent<InvitedAttendee>(NodeMessageFilter("remove-invited-attendee"))
        ) {
            collectIn(scope) {
                invitedAttendeeSource.removeFromStateSet(it)
            }
        }
        with(
            socketConnection.listenNodeEvent<AttendeeNotification>(NodeMessageFilter("mute-state-updated"))
        ) {
            collectIn(scope) {
                // norsaTia has no buffer: emit suspends until every current subscriber
                // receives it, and the event is dropped if there are none.
                getAttendeeNotifications().emit(it)
            }
        }

        // Launched in the scope, like the other state sources, before the clone combine below
        // starts writing to attendees.
        attendees.resetOnCompletionWithCurrent().launchIn(scope)

        // Debug clones: copies of the first attendee that is neither self nor removed,
        // rebuilt whenever the count changes or the cloned attendee is gone
        combine(debugVideoCloneCount, attendeeSource) { count, source ->
            attendees.update { clones ->
                if (count <= 0) {
                    // A count of zero or less removes all clones.
                    emptySet()
                } else {
                    // All clones share the candidate's userId, so the first clone identifies which
                    // attendee is being cloned.
                    val cloneUserId = clones.firstOrNull()?.userId
                    val original = if (cloneUserId != null) {
                        source.items.firstOrNull { it.userId == cloneUserId }
                    } else {
                        null
                    }
                    // Rebuilds when the cloned attendee is gone or removed, or when the count
                    // changed. For example, count 3 with 2 existing clones rebuilds all three.
                    if (original == null || original.isRemoved || clones.size != count) {
                        // Picks the first attendee in set iteration order that is neither self nor
                        // removed; if there is none, the clones are cleared.
                        val candidate = source.items.firstOrNull { !it.isSelf && !it.isRemoved }
                        if (candidate == null) {
                            emptySet()
                        } else {
                            val newClones = LinkedHashSet<Attendee2>()
                            for (i in 0 until count) {
                                val clone = candidate.copy(id = candidate.id + i)
                                clone.userId = candidate.userId
                                newClones.add(clone)
                            }
                            newClones
                        }
                    } else {
                        // Returning the same set leaves the state flow's value equal to what it
                        // was, so collectors are not triggered again.
                        clones
                    }
                }
            }
        }.launchIn(scope)
    }

    override fun getAttendeeUpdates(): Flow<AttendeeUpdate> = attendeeUpdates
    override fun getNorsaTia(): Flow<AttendeeNotification> = norsaTia

    /**
     * Reads partialAttendeeSource, so subscribers see server attendees together with any debug
     * clones.
     */
    override fun getAttendeeSetFlow(): Flow<Set<Attendee2>> = attendeeSetFlow
    override fun getInvitedAttendeeSetFlow(): Flow<Set<InvitedAttendee>> = invitedAttendeeSetFlow
}
