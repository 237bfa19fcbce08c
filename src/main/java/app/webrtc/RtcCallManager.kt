/*
 * Serves as the call's peer factory. It builds a PeerCallConfig from the node data and whatever
 * token is held at that moment, then creates RtcPeer sessions and camera or screen capture sources
 * from that config. setToken must come before initializeConfig for encryption to apply, because a
 * later token only affects the next config. Before initializeConfig, nullable getters return null,
 * getters going through config throw IllegalStateException, and session creation throws
 * PeerConnectionException.
 */
package app.webrtc

import am.webrtc.EglBase
import android.content.Context
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.call.config.Participant
import app.call.config.SipIdentity
import app.call.media.NodeConnectionInfo
import app.call.media.WebRtcConfiguration
import app.screenshare.CameraCaptureSource
import app.screenshare.ScreenShareCapturerManager
import janus.event.NodeEventInitialPayload
import janus.model.meeting.VideoCodecType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import net.evvotec.logger.AppLogger
import com.lambdapioneer.argon2kt.Argon2Kt
import com.lambdapioneer.argon2kt.Argon2Mode
import rtc.media.CallSession
import rtc.media.CaptureManager
import rtc.media.PeerFactory
import errors.PeerConnectionException

class RtcCallManager(
    private val appContext: Context,
    private val eglBaseContext: EglBase.Context,
    private val environment: String
) : PeerFactory {

    private var peerConfig: PeerCallConfig? = null
    /**
     * Never reset, not even by reset, so connection ids keep increasing across configs in this
     * instance.
     */
    private var tagCounter = 0

    override val callId: Long?
        get() = peerConfig?.callId
    private val tokenState: MutableStateFlow<String?> = MutableStateFlow(null)

    private val codecState = MutableStateFlow(VideoCodecType.VP8)
    override val codecFlow: SharedFlow<VideoCodecType>
        get() = codecState

    override var webRtcConfig: WebRtcConfiguration = WebRtcConfiguration()

    /**
     * Returns null if either input is null. Otherwise it runs Argon2id over the UTF-8 bytes with
     * the library's default cost settings and returns the library's encoded string form.
     */
    override fun hashWithArgon2(password: String?, salt: String?): String? = if (
        password == null ||
        salt == null
    ) {
        null
    } else {
        Argon2Kt().hash(
            Argon2Mode.ARGON2_ID,
            password.toByteArray(),
            salt.toByteArray()
        ).encodedOutputAsString()
    }

    override fun initializeConfig(
        callId: Long,
        nodeConnectionInfo: NodeConnectionInfo,
        payload: NodeEventInitialPayload
    ) {
        // The token is read only here. codecFlow is updated before the new config replaces any
        // earlier one.
        val newConfig = PeerCallConfig(
            callId = callId,
            webRtcToken = tokenState.value,
            webRtcConfiguration = webRtcConfig,
            appContext = appContext,
            eglBaseContext = eglBaseContext,
            environment = environment,
            nodeConnectionInfo = nodeConnectionInfo,
            payload = payload
        )
        codecState.value = newConfig.videoCodec
        peerConfig = newConfig
    }

    override fun refreshConfig() {
        // This mutates the same WebRtcConfiguration object the current config holds, provided
        // webRtcConfig was not reassigned after initializeConfig, and then re-applies it to the
        // stored RTC configuration.
        webRtcConfig.enableIceTransportsRelay()
        peerConfig?.applyRtcConfiguration()
    }

    override val sdpSemantics: String?
        get() = peerConfig?.sdpSemantics?.name

    override val userAgent: String
        get() = config.userAgent

    /**
     * Reports the participant's handle id, or null before initializeConfig.
     */
    override val sessionId: Long?
        get() = peerConfig?.sessionInfo?.handleId

    override val instanceId: String?
        get() = peerConfig?.instanceId

    override val sipAddresses: SipIdentity
        get() = config.sipAddresses

    override val sessionInfo: Participant
        get() = config.sessionInfo

    override fun setVideoCodec(codec: VideoCodecType?) {
        // Changes only the encoder's software-only flag; codecFlow keeps the codec chosen in
        // initializeConfig. Does nothing before initializeConfig.
        peerConfig?.updateCodec(codec)
    }

    override fun setToken(token: String?) {
        tokenState.value = token
    }

    override fun isTokenSet(): Boolean = tokenState.value != null

    /** False until initializeConfig has run. */
    override fun isSipEnabled(): Boolean = peerConfig?.sfuEnabled == true

    override fun nextConnectionId(): String {
        // Post-increment gives PC.<instanceId>-0, then -1, -2 and so on. Before initializeConfig
        // the instance part reads null.
        val suffix = tagCounter++
        return "PC.${peerConfig?.instanceId}-$suffix"
    }

    override fun createConnectionWithFlag(logger: AppLogger, shouldCreateDataChannel: Boolean): CallSession {
        val peer = createSession(logger)
        if (shouldCreateDataChannel) {
            peer.createDataChannel()
        }
        return peer
    }

    override fun iceTransportsTypeName(): String? = peerConfig?.iceTransportsType?.name

    override fun createScreenShareSource(): CaptureManager {
        val source = config.peerConnectionFactory.createVideoSource(true)
        return ScreenShareCapturerManager(
            appContext = appContext,
            eglBase = eglBaseContext,
            videoSource = source
        )
    }

    override fun createCameraSource(): CaptureManager {
        val source = config.peerConnectionFactory.createVideoSource(/* isScreencast = */ false)
        return CameraCaptureSource(
            appContext = appContext,
            eglBaseContext = eglBaseContext,
            videoSource = source
        )
    }

    /**
     * An audio SIP track is added only when the mic is enabled, muted unless isUnmuted is set. A
     * fake video track is always added.
     */
    override fun createConnectionWithMicStatus(logger: AppLogger, micStatus: AudioStatus): CallSession {
        val peer = createSession(logger)
        if (micStatus.isEnabled) {
            peer.addAudioSipTrack(micStatus.isUnmuted)
        }
        peer.addFakeVideoTrack()
        return peer
    }

    override fun createConnection(logger: AppLogger): CallSession = createSession(logger)

    override fun createCallWithMic(
        logger: AppLogger,
        micStatus: AudioStatus,
        captureManager: CaptureManager
    ): CallSession {
        val peer = createSession(logger)
        // The same mic rule applies with a regular audio track. The capture manager is attached in
        // every case.
        if (micStatus.isEnabled) {
            peer.addAudioTrack(micStatus.isUnmuted)
        }
        peer.attachCaptureManager(captureManager)
        return peer
    }

    override fun reset() {
        // no-op
    }

    override fun close() {
        // no-op
    }

    /**
     * Each session gets a fresh PeerObserver but shares the config's factory, frame key and the
     * same RTCConfiguration object.
     */
    private fun createSession(logger: AppLogger): RtcPeer {
        val config = peerConfig
            ?: throw PeerConnectionException(PeerCloseReason.SIP_CREATION_FAILED, "Failed to create sip")
        return RtcPeer(
            logger = logger,
            peerConnectionFactory = config.peerConnectionFactory,
            frameKey = config.e2eeKey,
            peerObserver = PeerObserver(logger),
            rtcConfig = config.rtcConfiguration
        )
    }

    private val config: PeerCallConfig
        get() = checkNotNull(peerConfig) { "Peer config not initialised" }
}
