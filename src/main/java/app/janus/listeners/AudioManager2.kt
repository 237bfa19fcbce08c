/*
 * An interface of audio flows and control calls that also fits the participant-listener list. Its
 * two listener callbacks forward to startIn and resolveDependencies, and observeParticipants
 * derives the peer collection from videoRooms. Implementations supply the flows and setters, and
 * the interface holds no state.
 */
package app.janus.listeners

import app.call.participants.FlowParticipantListener
import app.call.participants.ParticipantListener
import app.janus.peer.PeerConnectionBase
import app.janus.peer.SipPeerConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * The meeting's audio manager (RtcAudioManager): the SIP connection that carries the meeting's
 * audio, its state and the microphone mute. The managers' list hands it on as a
 * ParticipantListener; startIn and resolveDependencies are its names for the two callbacks.
 */
interface AudioManager2 : FlowParticipantListener {
    /**
     * Entries may be null; the peer collection drops them, so an empty or all-null list gives an
     * empty collection.
     */
    val videoRooms: Flow<List<SipPeerConnection?>>
    val sipState: Flow<RtcPeerState>
    /**
     * A StateFlow, so its current value can be read at once, unlike the other streams.
     */
    val audioEnabled: StateFlow<Boolean>
    val events: SharedFlow<String?>
    val audioMute: Flow<Boolean>

    fun startIn(scope: CoroutineScope)
    fun resolveDependencies(list: List<ParticipantListener>)
    fun setAudioEnabled(enabled: Boolean)
    fun setMutedWithEcho(isMutedWithEcho: Boolean)
    fun setMuted(isMuted: Boolean)

    override fun onParticipantEvent(scope: CoroutineScope) = startIn(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = resolveDependencies(participants)

    /** Its SIP connection, as the meeting's statistics (the call rating's wasConnected) follow the peers. */
    override fun observeParticipants(): Flow<Collection<PeerConnectionBase>> = videoRooms.map { it.filterNotNull() }
}
