/*
 * Runs the audio side of a session: it owns the SIP audio peer connection and the user's mute
 * state. bindManagers pulls flows from the media, settings, video publisher config and video-out
 * components. startIn then feeds socket events and those flows into local state flows: session
 * start creates or drops the connection, going on hold forces a mute, and node or peer state
 * changes go to the connection. Mute changes reach the server as AudioUpdate messages over the
 * socket. bindManagers must run before startIn, since startIn reads the lateinit fields it sets.
 */
package net.evvotec.anymeeting.janus.features.media.audio

import audio.IAudioManager
import videoout.IVideoOutManager
import videoconfig.IVideoPublisherConfigManager
import media.IMediaManager
import settings.ISettingsManager
import fsvideo.FsVideoState
import requests.AudioUpdate
import attendee.AudioUpdated
import publisher.VideoPublisherConfig
import component.IComponent
import command.PeerCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.emitTransformedTo
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent

internal class RtcAudioManager(
    private val socketConnection: SocketConnection,
    private val connectionFactory: RtcConnectionFactory
) : IAudioManager {
    private lateinit var mediaManager: IMediaManager
    private lateinit var settingsManager: ISettingsManager
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var videoConfig: Flow<VideoPublisherConfig>
    private lateinit var sendVideoToFs: Flow<FsVideoState>
    private lateinit var videoRoomId: Flow<Long?>

    private val peerConnection = MutableStateFlow<PeerConnectionSip?>(null)
    private val remoteMuted = MutableStateFlow(initialValue = false)
    private val onHold = MutableStateFlow(initialValue = false)
    private val peerConnections = peerConnection.map { peerConnection -> listOfNotNull(peerConnection) }
    /**
     * With no connection the flow reports DISPOSED, and flatMapLatest drops the old connection's
     * state stream as soon as a new one is set.
     */
    private val peerStateFlow = peerConnection.flatMapLatest { it?.peerState ?: flowOf(RtcPeerState.DISPOSED) }
    /**
     * Outside mute is on when either flag is true, for example remoteMuted=false and onHold=true
     * gives true. It is kept apart from userMuted, and both go to the connection.
     */
    private val audioMute = combine(remoteMuted, onHold, Boolean::or)
    /**
     * Starts true, so the user stays muted until they unmute.
     */
    private val userMuted = MutableStateFlow(initialValue = true)
    private val mutedWithEchoEvents = MutableSharedFlow<Unit>()

    private fun onSessionStart(started: Boolean) {
        // Each true from sessionStarted builds a new connection from the current flows, and false
        // clears it. The onChange collector in startIn stops the old connection and starts the new
        // one.
        peerConnection.value = if (started) {
            connectionFactory.createAudioSipConnection(
                userMuted,
                audioMute,
                videoConfig,
                sendVideoToFs,
                videoRoomId
            )
        } else null
    }

    private fun onSipStateChange(state: RtcPeerState) {
        // After a reconnect the server is sent the current mute state again, unforced.
        if (state == RtcPeerState.RECONNECTED) {
            // Re-send the current mute state
            sendAudioUpdate(userMuted.value, false)
        }
    }

    private fun sendAudioUpdate(muted: Boolean, forced: Boolean) {
        // With no session config there is no id to send, so the update is dropped.
        val config = socketConnection.sessionConfig ?: return
        socketConnection.send(AudioUpdate(config.id, muted, forced))
    }

    private suspend fun onNodeStateChange(state: ConnectionState) {
        if (state == ConnectionState.STARTED) {
            // Does nothing when no connection exists.
            peerConnection.value?.sendCommand(PeerCommand.NodeStarted)
        }
    }

    override fun bindManagers(list: List<IComponent>) {
        // Each lookup takes the first component of that type. If none is found, the cast of null
        // throws.
        mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        sessionStarted = mediaManager.sessionStarted
        sendVideoToFs = mediaManager.sendVideoToFs

        settingsManager = list.firstOrNull { it is ISettingsManager } as ISettingsManager
        videoConfig =
            (list.firstOrNull { it is IVideoPublisherConfigManager } as IVideoPublisherConfigManager).videoConfig
        videoRoomId = (list.firstOrNull { it is IVideoOutManager } as IVideoOutManager).videoRoomId
    }

    override fun startIn(scope: CoroutineScope) {
        val filter = NodeMessageFilter(type = "audio-updated")

        socketConnection.listenNodeEvent<AudioUpdated>(filter)
            .launchIn(scope) { (userId, isMuted) ->
                val id = socketConnection.sessionConfig?.id?.toString()
                // Server events can only mute, never unmute. They act only when the user id
                // matches this session's id and the peer currently reports connected.
                if (id == userId && isMuted && peerStateFlow.first().isConnected) {
                    userMuted.value = true
                }
            }
        // Each muted-with-echo message becomes a Unit signal for getMutedWithEchoFlow.
        socketConnection.listenNodeMessages(filter = "muted-with-echo")
            .emitTransformedTo(mutedWithEchoEvents, transform = {})
            .launchIn(scope)
        mediaManager.onHold
            .emitTo(onHold)
            .launchIn(scope)
        onHold.resetOnCompletion(false)
            .launchIn(scope) { onHold -> if (onHold) setAudioMuted(true) }
        sessionStarted.launchIn(scope, action = ::onSessionStart)
        // On every swap the old connection gets its default command before the new one is started
        // in the same scope.
        peerConnection.resetOnCompletionWithCurrent()
            .onChange { old, new ->
                old?.sendDefaultCommand()
                new?.startIn(scope)
            }
            .launchIn(scope)
        socketConnection.getNodeState()
            .launchIn(scope, action = ::onNodeStateChange)
        peerStateFlow.launchIn(scope) { onSipStateChange(it) }
    }

    override fun setAudioMuted(muted: Boolean) {
        // While on hold, only muting is applied. For example, onHold=true with muted=false changes
        // nothing and sends nothing.
        if (!onHold.value || muted) {
            userMuted.value = muted
            sendAudioUpdate(muted, settingsManager.isAudioUpdateForced())
        }
    }

    /**
     * Returns the mutable flow, so callers can write it directly, which skips the hold check and
     * the AudioUpdate message.
     */
    fun getUserMuteState(): MutableStateFlow<Boolean> = userMuted

    override fun getUserMuteFlow(): Flow<Boolean> = userMuted

    override fun getAudioMutedFlow(): Flow<Boolean> = audioMute

    override fun getPeerConnectionsFlow(): Flow<List<PeerConnectionSip>> = peerConnections

    override fun setRemoteMuted(muted: Boolean) {
        // Changes only audioMute; no AudioUpdate is sent.
        remoteMuted.value = muted
    }

    override fun getMutedWithEchoFlow(): Flow<Unit> = mutedWithEchoEvents

    override fun getPeerStateFlow(): Flow<RtcPeerState> = peerStateFlow
}
