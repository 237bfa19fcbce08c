/*
 * Builds, in one constructor pass, everything the meeting's peer connections need from the node
 * login data, the initial node payload and an optional token. The steps run in order: participant
 * and SIP identity, video codec, ICE servers, codec software flags, a frame key derived from the
 * token, the RTC configuration, and finally a PeerConnectionFactory wired to the same encoder,
 * decoder and an audio module. A token alone switches on end-to-end mode: it forces VP8, supplies
 * the key and makes frame encryption required. updateCodec and applyRtcConfiguration re-apply
 * settings later.
 */
package app.webrtc

import am.webrtc.CryptoOptions
import am.webrtc.EglBase
import am.webrtc.Logging
import am.webrtc.PeerConnection
import am.webrtc.PeerConnectionFactory
import am.webrtc.audio.JavaAudioDeviceModule
import android.content.Context
import app.call.config.Participant
import app.call.config.SipIdentity
import app.call.media.NodeConnectionInfo
import app.call.media.WebRtcConfiguration
import app.webrtc.codec.CombinedVideoDecoderFactory
import app.webrtc.codec.CombinedVideoEncoderFactory
import janus.event.NodeEventInitialPayload
import janus.model.meeting.VideoCodecType
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PeerCallConfig(
    callId: Long,
    webRtcToken: String?,
    webRtcConfiguration: WebRtcConfiguration,
    appContext: Context,
    eglBaseContext: EglBase.Context,
    environment: String,
    nodeConnectionInfo: NodeConnectionInfo,
    payload: NodeEventInitialPayload
) {

    private val logger: AppLogger = LoggerFactory.createLogger(
        "RtcPeerConfig",
        "Meeting connection"
    )

    /**
     * updateCodec later changes the flag on this same object that the factory below was given.
     */
    private val encoderFactory = CombinedVideoEncoderFactory(eglBaseContext)
    private val decoderFactory = CombinedVideoDecoderFactory(eglBaseContext)

    val sessionInfo: Participant
    val sipAddresses: SipIdentity
    val callId: Long = callId

    val instanceId: String = "An${10}"
    val userAgent: String
    val sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
    private val webRtcConfig = webRtcConfiguration

    val videoCodec: VideoCodecType
    /**
     * False when the payload has no SFU part or its flag is null.
     */
    val sfuEnabled: Boolean = payload.sfuPayload?.sfuEnabled == true
    private val e2eeSecret: String? = webRtcToken

    val e2eeKey: ByteArray?

    val rtcConfiguration: PeerConnection.RTCConfiguration
    val peerConnectionFactory: PeerConnectionFactory

    init {

        val info = nodeConnectionInfo.attendantLoginInfo

        sessionInfo = Participant(
            isHost = info.attendantType.equals("host", ignoreCase = true),
            handleId = info.attendantLoginId,
            attendeeId = info.attendantId,
            userEmail = info.email.trim(),
            displayName = info.attendantName.trim(),
            sessionId = payload.phoneInfo.conferenceUUID,
            videoRoomPin = payload.sfuPayload?.videoRoomPin
        )

        val sipUserName = "sip:${sessionInfo.userEmail}"
        val sipScreenName = "sip:screen-${sessionInfo.userEmail}"
        val sipURI = "sip:1_firebird_${sessionInfo.sessionId}@${payload.phoneInfo.server}"
        sipAddresses = SipIdentity(sipUserName, sipScreenName, sipURI)

        userAgent = "android:$environment:${nodeConnectionInfo.meetingCode}:${sessionInfo.handleId}:$instanceId"

        // With a token the codec is always VP8. Otherwise the backend's codec is kept only if some
        // supported encoder's name contains its string form, ignoring case. A null request, or one
        // no encoder name matches, falls back to VP8.
        videoCodec = if (e2eeSecret != null) {
            VideoCodecType.VP8
        } else {
            val caseRequestedInBackend = payload.sfuPayload?.videocodec
            val isSupportedByApp = caseRequestedInBackend != null && encoderFactory
                .supportedCodecs
                .any { it.name.contains(caseRequestedInBackend.toString(), true) }
            if (!isSupportedByApp) {
                VideoCodecType.VP8
            } else {
                payload.sfuPayload?.videocodec ?: VideoCodecType.VP8
            }
        }

        // The fixed STUN entry always comes first, followed by each payload server in order. A
        // missing username or credential becomes an empty string.
        val iceServers = mutableListOf<PeerConnection.IceServer>().apply {
            add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())
            payload.iceServers.forEach { i ->
                add(
                    PeerConnection.IceServer.builder(i.url)
                        .setPassword(i.credential ?: "")
                        .setUsername(i.username ?: "")
                        .createIceServer()
                )
            }
        }

        decoderFactory.setSoftwareOnly(!webRtcConfig.useHWCodecs)

        // Must follow the videoCodec assignment, because passing null makes updateCodec read
        // videoCodec.
        updateCodec(null)

        // PBKDF2 with HMAC-SHA256, 10,000 iterations and a 256-bit length yields a 32-byte key.
        // The salt is the meeting code without hyphens, so abc-def-ghi salts with abcdefghi. Any
        // exception is logged and leaves the key null.
        e2eeKey = if (webRtcToken != null) {
            try {
                val password = webRtcToken.toCharArray()
                val salt = nodeConnectionInfo
                    .meetingCode
                    .replace("-", "")
                    .toByteArray()
                val spec = PBEKeySpec(password, salt, 10_000, 256)
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            } catch (err: Exception) {
                logger.e("Failed to create e2ee key", err)
                null
            }
        } else {
            null
        }

        // Candidates are gathered once, not continually. With a token present, the crypto options
        // require frame encryption; without one, cryptoOptions is left null.
        rtcConfiguration = PeerConnection.RTCConfiguration(iceServers).apply {
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            sdpSemantics = this@PeerCallConfig.sdpSemantics
            cryptoOptions = if (webRtcToken != null) {
                CryptoOptions
                    .builder()
                    .setRequireFrameEncryption(true)
                    .createCryptoOptions()
            } else {
                null
            }
        }

        // This needs rtcConfiguration to be assigned above, since it writes the transport type and
        // DSCP flag into it.
        applyRtcConfiguration()

        val factoryBuilder = PeerConnectionFactory.builder()

        val initOptions = PeerConnectionFactory
            .InitializationOptions
            .builder(appContext)
            .createInitializationOptions()

        val options = PeerConnectionFactory.Options()
        val errorLogger = AudioDeviceErrorLogger()

        val deviceModule = JavaAudioDeviceModule
            .builder(appContext)
            .setUseHardwareAcousticEchoCanceler(webRtcConfig.enableHardwareAEC)
            .setUseHardwareNoiseSuppressor(webRtcConfig.enableHardwareAEC)
            .setAudioRecordErrorCallback(errorLogger)
            .setAudioTrackErrorCallback(errorLogger)
            .createAudioDeviceModule()

        // The library is initialised before the factory is created, and native debug logging is
        // set to severity none.
        PeerConnectionFactory.initialize(initOptions)
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
        peerConnectionFactory = factoryBuilder
            .setOptions(options)
            .setAudioDeviceModule(deviceModule)
            .setVideoDecoderFactory(decoderFactory)
            .setVideoEncoderFactory(encoderFactory)
            .createPeerConnectionFactory()
        deviceModule?.release()
    }

    /**
     * Uses the given codec, or videoCodec for null. Encoding is software-only when hardware codecs
     * are off or the codec supports simulcast, so hardware codecs on plus a simulcast-capable
     * codec still gives software only. videoCodec itself is never reassigned.
     */
    fun updateCodec(codec: VideoCodecType?) {
        val selectedCodec = codec ?: videoCodec
        encoderFactory.isSoftwareOnly = (!webRtcConfig.useHWCodecs || selectedCodec.isSimulcastSupported())
        logger.d("Using codec: $selectedCodec software only: ${encoderFactory.isSoftwareOnly}")
    }

    /**
     * Reads webRtcConfig on each call, so later changes to that same object, such as
     * RtcCallManager.refreshConfig's relay switch, reach the stored rtcConfiguration.
     */
    fun applyRtcConfiguration() {
        rtcConfiguration.iceTransportsType = iceTransportsType
        rtcConfiguration.enableDscp = webRtcConfig.enableDSCP
    }

    /**
     * Computed on every read: relay only when the configuration asks for it, otherwise everything
     * except host candidates.
     */
    val iceTransportsType: PeerConnection.IceTransportsType
        get() = if (webRtcConfig.iceTransportsRelay) {
            PeerConnection.IceTransportsType.RELAY
        } else {
            PeerConnection.IceTransportsType.NOHOST
        }
}
