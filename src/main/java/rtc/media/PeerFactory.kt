/*
 * Holds one call's configuration, which initializeConfig sets from the call id, the node
 * connection info and the initial event payload, and exposes its parts as properties. The create
 * methods each build a CallSession and differ in what they add: a data channel by flag, a
 * microphone status, or a capture source with the microphone status. Those capture sources come
 * from createScreenShareSource and createCameraSource.
 */
package rtc.media

import app.call.config.Participant
import app.call.config.SipIdentity
import app.call.media.NodeConnectionInfo
import app.call.media.WebRtcConfiguration
import janus.event.NodeEventInitialPayload
import janus.model.meeting.VideoCodecType
import kotlinx.coroutines.flow.SharedFlow
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.logger.AppLogger

/**
 * Makes the meeting's peer connections and capture sources from one call configuration
 * (app.webrtc.RtcCallManager).
 */
interface PeerFactory {
    val callId: Long?
    val codecFlow: SharedFlow<VideoCodecType>
    /**
     * This is the only mutable property, so callers may replace the WebRTC configuration directly.
     */
    var webRtcConfig: WebRtcConfiguration
    val sdpSemantics: String?
    val userAgent: String
    val sessionId: Long?
    val instanceId: String?
    val sipAddresses: SipIdentity
    val sessionInfo: Participant

    fun hashWithArgon2(password: String?, salt: String?): String?
    fun initializeConfig(callId: Long, nodeConnectionInfo: NodeConnectionInfo, payload: NodeEventInitialPayload)
    fun refreshConfig()
    fun setVideoCodec(codec: VideoCodecType?)
    /**
     * Paired with isTokenSet, which reports whether a token has been given.
     */
    fun setToken(token: String?)
    fun isTokenSet(): Boolean
    /** True when the meeting's media go through the SFU (the SIP leg then carries no microphone). */
    fun isSipEnabled(): Boolean
    fun nextConnectionId(): String
    fun iceTransportsTypeName(): String?
    fun createConnection(logger: AppLogger): CallSession
    fun createConnectionWithFlag(logger: AppLogger, shouldCreateDataChannel: Boolean): CallSession
    fun createConnectionWithMicStatus(logger: AppLogger, micStatus: AudioStatus): CallSession
    fun createCallWithMic(logger: AppLogger, micStatus: AudioStatus, captureManager: CaptureManager): CallSession
    fun createScreenShareSource(): CaptureManager
    fun createCameraSource(): CaptureManager
    fun reset()
    fun close()
}
