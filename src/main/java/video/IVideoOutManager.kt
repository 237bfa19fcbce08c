/*
 * Declares the outgoing-video manager's contract: setters for the background effect, the room id
 * and the pause state, and flows that report bitrate, connection, activity, camera, status and
 * publishers. The two ParticipantListener callbacks get default bodies here that forward to
 * startCollecting and bindManagers, so an implementation supplies only those two.
 */
package video

import app.call.config.VideoConnectionInfo
import app.call.media.BackgroundEffect
import app.call.participants.ParticipantListener
import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * The meeting's outgoing video (VideoOutManager): the camera publisher, its room id, state and
 * pause reasons. The managers' list hands it on as a ParticipantListener; startCollecting and
 * bindManagers are its names for the two callbacks.
 */
interface IVideoOutManager : ParticipantListener {
    fun setVideoOutType(type: BackgroundEffect)
    fun startCollecting(scope: CoroutineScope)
    fun setRoomId(id: String?)
    fun setPauseReason(pause: Boolean, pauseReason: PauseReason)
    fun bindManagers(list: List<ParticipantListener>)
    fun pause()
    /**
     * The room id is a StateFlow, so its current value, null until a room is set, can be read
     * without collecting.
     */
    fun getRoomIdState(): StateFlow<String?>
    fun getBitrate(): Flow<Long?>
    fun getConnectedFlow(): Flow<Boolean>
    fun getActiveFlow(): Flow<Boolean>
    fun getCameraFlow(): Flow<VideoConnectionInfo?>
    fun getStatusFlow(): Flow<RtcPeerState>
    fun getVideoOutType(): Flow<BackgroundEffect>
    fun getPublisherList(): Flow<List<PeerConnectionPublisher>>

    /**
     * An implementation that overrides this callback replaces the forwarding, and startCollecting
     * is then no longer reached through it.
     */
    override fun onParticipantEvent(scope: CoroutineScope) = startCollecting(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = bindManagers(participants)
}
