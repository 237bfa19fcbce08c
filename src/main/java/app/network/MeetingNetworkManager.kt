/*
 * Tracks the meeting's network state for the other managers. The network observer is started in
 * onParticipantEvent, and the device network type is passed through from it. Two StateFlows hold
 * the video limits for incoming and outgoing video. The internal properties let the limit-mode
 * collectors in this module change those limits, and lastSwitchTime records when they last did.
 * When the meeting scope's Job finishes, the observer is stopped.
 */
package app.network

import app.call.media.NetworkManagerConfig
import app.call.media.NetworkType
import app.call.media.VideoRestriction
import app.call.participants.ParticipantListener
import app.network2.NetworkObserver
import app.network2.SpeedTest
import app.util.launchIn
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.evvotec.logger.LoggerFactory

/**
 * The meeting's network state: the device network type (from the network observer, started with
 * the meeting) and the video limit modes of the downlink (incoming video, observeLinks) and the
 * uplink (outgoing video, observeNotices). The limit-mode collectors beside it set the modes and
 * stamp lastSwitchTime.
 */
class MeetingNetworkManager(
    private val socket: SocketConnection,
    internal val connectionRepository: NetworkObserver,
    private val speedTest: SpeedTest,
    private val config: NetworkManagerConfig
) : MeetingNetwork {

    internal val logger = LoggerFactory.createLogger("MeetingNetworkManager", "Meeting connection")

    /**
     * 0 means the limit mode has never been switched.
     */
    internal var lastSwitchTime = 0L

    /**
     * Both modes start as NONE, meaning no limit until a collector sets one. A StateFlow drops a
     * value equal to its current one, so observers see only real changes.
     */
    private val downLinkMode = MutableStateFlow(VideoRestriction.NONE)
    private val upLinkMode = MutableStateFlow(VideoRestriction.NONE)

    /**
     * This is a read/write view of the downlink StateFlow; writing it emits to observeLinks
     * collectors.
     */
    internal var incomingAudioOnly: VideoRestriction
        get() = downLinkMode.value
        set(value) { downLinkMode.value = value }

    internal var outgoingAudioOnly: VideoRestriction
        get() = upLinkMode.value
        set(value) { upLinkMode.value = value }

    override fun observeLinks(): Flow<VideoRestriction> = downLinkMode

    override fun observeEvents(): Flow<NetworkType> = connectionRepository.getEventFlow()

    override fun observeNotices(): Flow<VideoRestriction> = upLinkMode

    override fun onParticipantEvent(scope: CoroutineScope) {
        // The wait for the session runs in its own coroutine, so the logging collector below
        // starts at once.
        scope.launch { connectionRepository.awaitSessionReady() }
        connectionRepository.getEventFlow().launchIn(scope) { logger.d("Current network $it") }
        // The observers stop with the meeting.
        scope.coroutineContext[kotlinx.coroutines.Job]?.invokeOnCompletion {
            // The meeting scope has already completed when this runs, so stop() is launched in a
            // fresh Main-dispatcher scope.
            CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { connectionRepository.stop() }
        }
    }

    /**
     * Changes to the participant list do not affect the network state.
     */
    override fun onParticipantsChanged(participants: List<ParticipantListener>) = Unit
}
