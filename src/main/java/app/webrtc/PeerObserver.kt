/*
 * Turns PeerConnection callbacks into flows for the call layer. ICE connection and gathering
 * states drive connectionState, and local candidates stream through iceCandidates, ending with a
 * completion marker. ICE failure raises an error, remote tracks appear on events and incoming data
 * channels on dataChannels. The remaining callbacks only log.
 */
package app.webrtc

import am.webrtc.DataChannel
import am.webrtc.IceCandidate
import am.webrtc.MediaStream
import am.webrtc.PeerConnection
import am.webrtc.PeerConnection.IceConnectionState
import am.webrtc.PeerConnection.IceGatheringState
import am.webrtc.PeerConnection.SignalingState
import am.webrtc.RtpReceiver
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.util.createSharedFlow
import errors.PeerConnectionException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import net.evvotec.logger.AppLogger
import rtc.media.CallEvents
import rtc.media.DataChannelWrapper
import rtc.media.RtcMediaTrack
import janus.trickle.IceCandidate2

class PeerObserver(
    private val logger: AppLogger
) : PeerConnection.Observer, CallEvents {

    override val connectionState = MutableStateFlow(RtcPeerState.CONNECTING)
    /**
     * Set on the first connected or completed ICE state and never cleared, so every later
     * connection is reported as RECONNECTED.
     */
    private var wasConnected = false
    override val iceCandidates = createSharedFlow<IceCandidate2>(50)
    private val errors = createSharedFlow<PeerConnectionException>(1)
    override val error: SharedFlow<PeerConnectionException>
        get() = errors
    override val events = MutableSharedFlow<RtcMediaTrack>(extraBufferCapacity = 16)
    val dataChannels: MutableStateFlow<DataChannelWrapper?> = MutableStateFlow(null)

    override fun onAddStream(mediaStream: MediaStream) {
        logger.d("onAddStream $mediaStream")
    }

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
        val kind = receiver?.track()?.kind() ?: return
        logger.d("onAddTrack: $kind")
        // The flow has no replay, so the track is dropped if no collector is waiting at that
        // moment; the small buffer lets tryEmit hand it to the collectors that are.
        events.tryEmit(RtcMediaTrack(kind))
    }

    override fun onDataChannel(channel: DataChannel?) {
        logger.d("onDataChannel ${channel?.state()}, ${channel?.label()}, $channel")
        // Each new channel replaces the previous wrapper, while a null channel leaves the current
        // value unchanged.
        channel?.let { dataChannels.value = RtcDataChannelWrapper(logger, it) }
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        logger.d("iceCandidate $candidate")
        iceCandidates.tryEmit(IceCandidate2(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex))
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        logger.d("onIceCandidatesRemoved $candidates")
    }

    override fun onIceConnectionChange(newState: IceConnectionState?) {
        logger.d("onIceConnectionChange $newState")
        when (newState) {
            IceConnectionState.CHECKING ->
                connectionState.value = RtcPeerState.CONNECTING

            // A new value is published only when leaving a non-connected state, so COMPLETED after
            // CONNECTED emits nothing. For example, CONNECTED gives CONNECTED, DISCONNECTED
            // follows, and the next CONNECTED gives RECONNECTED because wasConnected is already
            // true.
            IceConnectionState.COMPLETED, IceConnectionState.CONNECTED -> {
                val isStable = connectionState.value == RtcPeerState.RECONNECTED ||
                    connectionState.value == RtcPeerState.CONNECTED
                if (!isStable) {
                    connectionState.value = if (wasConnected) {
                        RtcPeerState.RECONNECTED
                    } else {
                        RtcPeerState.CONNECTED
                    }
                }
                wasConnected = true
            }

            IceConnectionState.DISCONNECTED ->
                connectionState.value = RtcPeerState.DISCONNECTED

            // The state becomes ERROR and an ICE_CONNECTION_FAILED exception is offered to the
            // error flow without suspending.
            IceConnectionState.FAILED -> {
                connectionState.value = RtcPeerState.ERROR
                errors.tryEmit(PeerConnectionException(PeerCloseReason.ICE_CONNECTION_FAILED))
            }

            else -> {}
        }
    }

    override fun onIceConnectionReceivingChange(isReceiving: Boolean) {
        logger.d("onIceConnectionReceivingChange $isReceiving")
    }

    override fun onIceGatheringChange(newState: IceGatheringState?) {
        logger.d("iceGatheringState $newState")
        when (newState) {
            // A new gathering round clears the candidates the flow would replay, so collectors
            // don't receive ones from the previous round. COMPLETE sends a marker with all fields
            // null and the end flag set.
            IceGatheringState.NEW -> iceCandidates.resetReplayCache()
            IceGatheringState.COMPLETE -> iceCandidates.tryEmit(IceCandidate2(null, null, null, true))
            // Gathering again is reported as connecting, even if ICE had connected before.
            IceGatheringState.GATHERING -> connectionState.value = RtcPeerState.CONNECTING
            else -> {}
        }
    }

    override fun onRemoveStream(mediaStream: MediaStream?) {
        logger.d("onRemoveStream $mediaStream")
    }

    override fun onRenegotiationNeeded() {
        logger.d("onRenegotiationNeeded")
    }

    override fun onSignalingChange(state: SignalingState?) {
        logger.d("onSignalingChange $state")
    }
}
