package screenshare

import app.call.participants.ParticipantListener
import app.janus.peer.PeerConnectionSubscriber
import attendee.Content
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

/**
 * The incoming screen share as the other meeting managers see it; ScreenshareInManager implements
 * it. observeParticipantsSnapshot gives the shared content (who shares, its type and state).
 */
interface ParticipantStateSource : ParticipantListener {
    fun setAudioMode(enabled: Boolean, pauseReason: PauseReason)
    fun observeMeetingInfo(): Flow<*>
    fun observeParticipantIds(): Flow<*>
    fun observeParticipantsSnapshot(): SharedFlow<Content?>
    fun observeLocalState(): Flow<Boolean>
    fun observeActiveSpeaker(): Flow<*>
    fun observeParticipants2(): Flow<*>
    fun observeParticipants(): SharedFlow<List<PeerConnectionSubscriber>>
    fun selectParticipant(id: Long)
}
