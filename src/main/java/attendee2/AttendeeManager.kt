/*
 * Tracks meeting attendees, their debug clones and invited attendees as state flows fed by named
 * signaling events, and sends admin requests over the same socket. onParticipantsChanged must run
 * first, because it fills the lateinit flows that onParticipantEvent reads. onParticipantEvent
 * then launches one collector per event in the given scope. Source attendees, clones, screen share
 * info and mic mute are combined into cloneSource, which is published as attendeeSets. Invited
 * attendees are published as invitedAttendeeSets, and notifications and mute states go out through
 * shared flows.
 */
package attendee2

import app.annotation.messages.MeetingAdminMessage
import app.annotation.messages.SignalingMessage
import app.call.participants.ParticipantListener
import app.janus.listeners.AudioManager2
import app.mute.RequestAttendeeMute as AttendeeMuteRequest
import app.network.DebugSettingsManager
import app.util.emitTo
import app.util.launchIn
import app.util.resetToCurrentValue
import app.util.retryOn
import app.util.whenTrue
import attendee.Attendant
import attendee.AttendeeNotification
import attendee.Content
import attendee.ImmutableSet
import attendee.InvitedAttendee
import attendee.MuteState
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import media.MediaManager
import net.evvotec.logger.LoggerFactory
import rtc.media.PeerFactory
import screenshare.ParticipantStateSource

class AttendeeManager(
    internal val signaling: SocketConnection,
    private val attendeeMapper: PeerFactory
) : AttendeeManager2 {

    internal val logger = LoggerFactory.createLogger(
        "AttendeeManager", "Meeting connection"
    )

    /**
     * AttendeeCloneObserver writes this, and the combine in onParticipantEvent reads it, so any
     * change to the clones refreshes the published attendee list.
     */
    internal val attendeeClones = MutableStateFlow<Set<Attendant>>(emptySet())

    internal val sourceAttendees = MutableStateFlow(ImmutableSet<Attendant>())
    private lateinit var screenShareInfo: Flow<Content?>

    /**
     * Backs invitedAttendeeSets; InvitedAttendeeCollector removes entries from it by trackingId.
     */
    internal val invitedAttendees = MutableStateFlow(ImmutableSet<InvitedAttendee>())
    /**
     * Combined attendee list, including clones, exposed through [attendeeSets].
     */
    private val cloneSource = MutableStateFlow(ImmutableSet<Attendant>())

    /**
     * With default settings a MutableSharedFlow has no replay or buffer: emit suspends until
     * current subscribers take the value and drops it when there are none, so late subscribers
     * miss earlier events.
     */
    internal val attendeeUpdates = MutableSharedFlow<AttendeeNotification>()
    private val attendeePropertyUpdates = MutableSharedFlow<MuteState>()

    /**
     * Each collector subscribes to the underlying state flow and so first receives its current
     * value, converted to a plain Set.
     */
    override val attendeeSets: Flow<Set<Attendant>> = CloneSetFlow(cloneSource)
    override val invitedAttendeeSets: Flow<Set<InvitedAttendee>> = AttendeeSetFlow(invitedAttendees)
    override val attendeeUpdatesFlow: SharedFlow<AttendeeNotification>
        get() = attendeeUpdates
    override val attendeePropertyFlow: SharedFlow<MuteState>
        get() = attendeePropertyUpdates

    override fun observeAttendees(): Flow<Set<Attendant>> = attendeeSets

    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var debugVideoCloneCount: Flow<Int>
    private lateinit var micMute: Flow<Boolean>

    /**
     * Requires onParticipantsChanged to have run, since screenShareInfo, micMute, freeSwitchState
     * and debugVideoCloneCount are lateinit and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun onParticipantEvent(scope: CoroutineScope) {
        sourceAttendees.resetToCurrentValue().launchIn(scope)
        cloneSource.resetToCurrentValue().launchIn(scope)
        // combine waits until all four flows have emitted at least once, then recomputes on any
        // change, and its result feeds cloneSource.
        combine(
            sourceAttendees,
            attendeeClones,
            screenShareInfo,
            micMute,
            AttendeeListCombiner(this)::invoke
        ).emitTo(cloneSource).launchIn(scope)

        freeSwitchState.whenTrue(JoinRequestsFetchAction(this)::invoke)
            .launchIn(scope, AttendeeIdsStateUpdater(this)::invoke)

        // Each of these pairs a NamedEventFilter topic from the socket with the handler that
        // applies that event to attendee or invited-attendee state.
        flow(ListenNodeEventCollector1(signaling, NamedEventFilter("remove-attendee"))::collect)
            .launchIn(scope, AttendeeStatusSync(this)::invoke)
        flow(ListenNodeEventCollector2(signaling, NamedEventFilter("add-attendee"))::collect)
            .launchIn(scope) { updateAttendeeList(it) }
        flow(ListenNodeEventCollector3(signaling, NamedEventFilter("attendee-partial"))::collect)
            .launchIn(scope) { moveAttendeeToEnd(it) }
        flow(
            AttendeeAudioUpdateCollector(
                signaling,
                NamedEventFilter("audio-updated")
            )::invoke
        ).launchIn(scope) { updateSelfMuted(it) }
        flow(
            NodeEventCollector2(
                signaling,
                NamedEventFilter("video-updated")
            )::invoke
        ).launchIn(scope) { updateVideoMuted(it) }
        flow(
            NodeEventCollector4(
                signaling,
                NamedEventFilter("screen-video-updated")
            )::invoke
        ).launchIn(scope) { updateHasScreenVideo(it) }
        flow(NodeEventCollector6(signaling, NamedEventFilter("attendee-partial-property"))::invoke)
            .launchIn(scope, AttendeeStateCollector(this)::handle)
        freeSwitchState.whenTrue(MeetingNetworkManager(this)).launchIn(
            scope, InvitedAttendeeListCollector(this)::emit
        )
        flow(
            InvitedAttendeeAuthCollector(
                signaling, NamedEventFilter("invited-attendee-partial-property")
            )::invoke
        ).launchIn(scope, InvitedAttendeeUpdateCollector(this)::emit)
        signaling.observeTopic("clear-invited-attendees")
            .launchIn(scope, InvitedAttendeeListReset(this)::emit)
        flow(
            InvitedAttendeesCollector(
                signaling,
                NamedEventFilter("remove-invited-attendee")
            )::invoke
        ).launchIn(scope, InvitedAttendeeCollector(this))
        // Inside flow, this is the FlowCollector, so collectNorsaTia emits mute-state events
        // straight into the flow, which forwards them to attendeePropertyUpdates.
        flow {
            signaling.collectNorsaTia(
                this,
                NamedEventFilter("mute-state-updated")
            )
        }.launchIn(scope, attendeePropertyUpdates::emit)

        attendeeClones.resetToCurrentValue().launchIn(scope)
        // The transform returns Unit, so the combined flow carries no data. Collecting it only
        // drives AttendeeCloneObserver, which recomputes clones whenever the debug clone count or
        // the source attendees change.
        combine(debugVideoCloneCount, sourceAttendees, AttendeeCloneObserver(this)).launchIn(scope)
    }


    /**
     * collect() runs the request flow, so the call suspends until sending, together with the
     * retryOn handling on errorEvents with a limit of 3, completes.
     */
    override suspend fun clearClones() {
        signaling.sendRequestWithoutResponse(SignalingMessage(5), false).retryOn(
            signaling.errorEvents, 3
        ).collect()
    }

    override suspend fun updateAttendee(attendeeId: String) {
        signaling.sendRequestWithoutResponse(
            MeetingAdminMessage(attendeeId, 2), false
        ).retryOn(
            signaling.errorEvents, 3
        ).collect()
    }

    override suspend fun muteAttendee(attendeeId: String) {
        signaling.sendRequestWithoutResponse(
            AttendeeMuteRequest(attendeeId), false
        ).retryOn(
            signaling.errorEvents, 3
        ).collect()
    }

    /**
     * Takes the first listener of each required type. Each as cast throws if a MediaManager,
     * DebugSettingsManager, AudioManager2 or ParticipantStateSource is absent from the list.
     * Calling again replaces the flows, but collectors already launched keep the ones they
     * captured.
     */
    override fun onParticipantsChanged(listeners: List<ParticipantListener>) {
        freeSwitchState =
            (listeners.firstOrNull { it is MediaManager } as MediaManager).freeSwitchState
        debugVideoCloneCount = (listeners.firstOrNull {
            it is DebugSettingsManager
        } as DebugSettingsManager).debugVideoCloneCount
        micMute = (listeners.firstOrNull { it is AudioManager2 } as AudioManager2).audioMute
        screenShareInfo = (
                listeners.firstOrNull { it is ParticipantStateSource }
                        as ParticipantStateSource
                ).observeParticipantsSnapshot()
    }

    /**
     * Adapts a flow of ImmutableSet to Set by emitting each value's list, one output per input;
     * AttendeeSetFlow does the same for invited attendees.
     */
    internal class CloneSetFlow(
        private val source: Flow<ImmutableSet<Attendant>>
    ) : Flow<Set<Attendant>> {
        override suspend fun collect(collector: FlowCollector<Set<Attendant>>) {
            source.collect(CloneSetCollector(collector))
        }

        private class CloneSetCollector(
            private val collector: FlowCollector<Set<Attendant>>
        ) : FlowCollector<ImmutableSet<Attendant>> {
            override suspend fun emit(value: ImmutableSet<Attendant>) {
                collector.emit(value.list)
            }
        }
    }

    internal class AttendeeSetFlow(
        private val source: Flow<ImmutableSet<InvitedAttendee>>
    ) : Flow<Set<InvitedAttendee>> {
        override suspend fun collect(collector: FlowCollector<Set<InvitedAttendee>>) {
            source.collect(AttendeeSetCollector(collector))
        }

        private class AttendeeSetCollector(
            private val collector: FlowCollector<Set<InvitedAttendee>>
        ) : FlowCollector<ImmutableSet<InvitedAttendee>> {
            override suspend fun emit(value: ImmutableSet<InvitedAttendee>) {
                collector.emit(value.list)
            }
        }
    }

}
