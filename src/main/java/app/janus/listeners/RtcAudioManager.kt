/*
 * Manages one SIP peer connection and the microphone mute state for the current session.
 * resolveDependencies must run before startIn, because startIn and the connection factory call
 * read the lateinit flows and settings it assigns. startIn subscribes to several sources. A
 * session start or stop creates or clears the connection held in videoRoomState. A change of that
 * state disconnects the old connection and starts the new one. Node start and SIP reconnect events
 * are forwarded to the connection or republished to the server. Local mute combines two flags,
 * while setAudioEnabled also sends a MicMuteRequest over the socket.
 */
package app.janus.listeners

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoPublisherConfig
import app.janus.connection.ConnectionState
import app.janus.flow.IVideoOutManager
import app.janus.peer.Marker
import app.janus.peer.SipPeerConnection
import app.media.peer.RtcConnectionFactory
import app.mute.MicMuteRequest
import app.network.SettingsManagerApi as ISettingsManager
import app.util.emitTo
import attendee.AudioUpdated
import app.util.launchIn
import app.util.onChange
import app.util.resetToCurrentValue
import app.call.participants.ParticipantListener as FeatureManager
import janus.event.SendVideoToFs
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import media.IMediaManager
import video.config.NotificationProvider as IVideoPublisherConfigManager

/**
 * Real time audiomanager
 */
internal class RtcAudioManager(
    internal val session: SocketConnection,
    private val videoRoomFactory: RtcConnectionFactory,
) : AudioManager2 {
    /**
     * Assigned only in resolveDependencies; reading this or the other lateinit fields earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var videoConfig: Flow<VideoPublisherConfig>

    private lateinit var sessionStarted: Flow<Boolean>

    private lateinit var sendVideoToFs: Flow<SendVideoToFs>

    private lateinit var videoRoomId: Flow<Long>

    private lateinit var settingsManager: ISettingsManager

    /**
     * Holds at most one connection; null while no session has started or after it stops.
     */
    private val videoRoomState = MutableStateFlow(null as SipPeerConnection?)

    /**
     * Always a one-element list, whose element is null when no connection exists.
     */
    override val videoRooms = videoRoomState.map { listOf(it) }

    // Peer state of the current video room, DISPOSED while there is none
    override val sipState = videoRoomState.flatMapLatest { it?.state ?: flowOf(RtcPeerState.DISPOSED) }

    override val audioEnabled =  MutableStateFlow(true)

    override val events = MutableSharedFlow<String?>()

    private val muted = MutableStateFlow(false)

    private val mutedWithEcho = MutableStateFlow(false)

    /**
     * Each collector is launched in the given scope, so cancelling that scope stops all of them
     * and any connection started here.
     */
    override fun startIn(scope: CoroutineScope) {
        // Audio updates pushed by the node
        val eventFilter = NamedEventFilter("audio-updated")
        flow { emitAll(session.listenNodeEvent<AudioUpdated>(eventFilter)) }
            .launchIn(scope) { event -> session.handleEvent(event) }

        session.observeTopic("muted-with-echo")
            .emitTo(events)
            .launchIn(scope)

        sessionStarted
            .launchIn(scope) { sessionStatus ->
                onSessionStart(sessionStatus)
            }

        // Swapping the value here is the only place connections are disconnected or started, so
        // onSessionStart only has to assign the new value.
        videoRoomState
            .resetToCurrentValue()
            .onChange { old, new ->
                old?.disconnect()
                new?.start(scope)
            }.launchIn(scope)

        session.controlState
            .launchIn(scope) { nodeState ->
                onNodeStateChange(nodeState)
            }

        sipState
            .launchIn(scope) { sipState ->
                onSipStateChange(sipState)
            }
    }

    // Picks the flows and settings this manager needs from the other managers
    override fun resolveDependencies(list: List<FeatureManager>) {
        // Each lookup casts the result of firstOrNull to a non-null type, so a list lacking that
        // manager type throws instead of leaving the field unset.
        val mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        sessionStarted = mediaManager.sessionStarted
        sendVideoToFs = mediaManager.sendVideoToFs.filterNotNull()
        settingsManager = list.firstOrNull { it is ISettingsManager } as ISettingsManager
        videoConfig = (list.firstOrNull { it is IVideoPublisherConfigManager } as IVideoPublisherConfigManager).getConfig()
        // Room ids that are null or not numeric are dropped rather than emitted; for example "42"
        // becomes 42L and "abc" is skipped.
        videoRoomId = (list.firstOrNull { it is IVideoOutManager } as IVideoOutManager).getRoomIdState().mapNotNull { it?.toLongOrNull() }
    }

    // Muted if either flag is set
    override val audioMute = muted.combine(mutedWithEcho) { m1, m2 -> m1 || m2 }

    /**
     * Updates the audioEnabled status.
     *
     * @param enabled true if audioEnabled should be enabled.
     */
    override fun setAudioEnabled(enabled: Boolean) {
        audioEnabled.value = enabled
        // Requires resolveDependencies to have run, since settingsManager is read here.
        publishMuteState(enabled, settingsManager.isEchoCancellationEnabled)
    }

    override fun setMutedWithEcho(isMutedWithEcho: Boolean) {
        // Only changes the local flag feeding audioMute; nothing is sent to the server.
        mutedWithEcho.value = isMutedWithEcho
    }

    override fun setMuted(isMuted: Boolean) {
        muted.value = isMuted
    }

    /**
     * Posts the mute state to the session.
     *
     * @param isAudioEnabled true if audioEnabled is enabled, false otherwise.
     * @param isEchoCancellationEnabled true if echo cancellation is enabled
     */
    private fun publishMuteState(isAudioEnabled: Boolean, isEchoCancellationEnabled: Boolean) {
        // With no current session the request is skipped, but audioEnabled has already been
        // updated locally.
        session.getCurrentSession()?.let { currentSession ->
            session.dispatchMessage(MicMuteRequest(currentSession.attendantId, isAudioEnabled, isEchoCancellationEnabled))
        }
    }

    private fun onSessionStart(sessionStatus: Boolean) {
        val newVideoRoom = if (sessionStatus) {
            // micMute is the inverse of audioEnabled, so enabling audio (true) yields micMute
            // false.
            videoRoomFactory.createSipConnection(
                micMute = audioEnabled.map { !it },
                audioMute = audioMute,
                videoConfig = videoConfig,
                sendVideo = sendVideoToFs,
                videoRoomId = videoRoomId
            )
        } else null

        // A false status stores null, which makes the collector in startIn disconnect the previous
        // connection.
        videoRoomState.value = newVideoRoom
    }

    private suspend fun onNodeStateChange(nodeState: ConnectionState) {
        if (nodeState == ConnectionState.STARTED) {
            // Ignored when no connection exists at the time the node starts.
            videoRoomState.value?.sendCommand(Marker.NodeStarted)
        }
    }

    /**
     * A node "audio-updated" event can only mute this user, never unmute, and only while the SIP
     * connection is connected.
     */
    private suspend fun SocketConnection.handleEvent(event: AudioUpdated) {
        val userId = getCurrentSession()?.attendantId?.toString()
        // Events for another attendee, unmute events, or events arriving while the SIP state is
        // not connected leave the mute flags unchanged.
        if (event.attendantId == userId && event.isSelfMuted && sipState.first().isConnected()) {
            // Sets only muted, not audioEnabled, so audioMute turns true without a MicMuteRequest
            // being sent.
            muted.value = true
        }
    }

    private fun onSipStateChange(sipState: RtcPeerState) {
        if (sipState == RtcPeerState.RECONNECTED) {
            // After a reconnect the server-side mute state is re-sent from audioEnabled. Echo
            // cancellation is read from settings.
            publishMuteState(audioEnabled.value, settingsManager.isEchoCancellationEnabled)
        }
    }
}
