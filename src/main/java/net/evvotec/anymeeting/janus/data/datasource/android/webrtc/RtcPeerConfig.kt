/*
 * Builds what a meeting peer connection needs from the connection parameters and a settings
 * snapshot. That covers session identity, SIP addresses, a client label, the preferred video
 * codec, an optional end-to-end encryption key and the RTC configuration. Last comes a
 * PeerConnectionFactory wired to the shared codec factories and a Java audio module. Property
 * initializers and init blocks run top to bottom, so each step reads only values declared above
 * it. applyCodecSettings and applyTransportSettings can be called again later to reapply settings
 * to the same encoder factory and configuration.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc

import am.webrtc.CryptoOptions
import am.webrtc.EglBase
import am.webrtc.Logging
import am.webrtc.PeerConnection
import am.webrtc.PeerConnectionFactory
import am.webrtc.audio.JavaAudioDeviceModule
import android.content.Context
import b8.AudioErrorCallbacks
import d5.PermissionUtils
import d9.SettingsSnapshot
import e8.VideoDecoderFactory
import e8.VideoEncoderFactory
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import s9.SessionParams
import s9.SipUris
import v9.ConnectionParams
import v9.WebRtcConfig

class RtcPeerConfig(
    val connectionId: Long,
    private val encryptionPassphrase: String?,
    private val webRtcConfig: WebRtcConfig,
    appContext: Context,
    eglBaseContext: EglBase.Context,
    environment: String,
    params: ConnectionParams,
    settings: SettingsSnapshot
) {

    private val logger = LoggerFactory.createLogger("RtcPeerConfig", "Meeting connection")

    private val videoEncoderFactory by lazy { VideoEncoderFactory(eglBaseContext) }
    private val videoDecoderFactory by lazy { VideoDecoderFactory(eglBaseContext) }

    val sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
    /**
     * isHost is true when the conference address merely contains "host"; names are trimmed, and
     * clientId becomes empty when permissions are absent.
     */
    val sessionParams: SessionParams = params.conference().run {
        SessionParams(
            isHost = address().contains("host"),
            hostId = ownerId(),
            participantId = participantId(),
            displayName = displayName().trim(),
            roomName = roomName().trim(),
            displayPort = settings.sipConfig().port(),
            clientId = settings.permissions()?.clientId().orEmpty()
        )
    }
    /**
     * For room name r1 this gives sip:r1 and sip:screen-r1; the host URI combines the owner id
     * with the configured SIP domain.
     */
    val sipUris: SipUris = SipUris(
        address = "sip:${sessionParams.roomName()}",
        screenAddress = "sip:screen-${sessionParams.roomName()}",
        host = "sip:1_firebird_${sessionParams.ownerId()}@${settings.sipConfig().domain()}"
    )
    /**
     * A fresh "An" plus 10 random characters per instance, then joined with platform, environment,
     * device id and display name by colons.
     */
    val anonymousId = "An" + PermissionUtils.randomString(10)
    val clientLabel = "android:$environment:${params.deviceId()}:${sessionParams.displayName()}:$anonymousId"

    /**
     * Must run before the factory at the end is built, and before the lazy encoder factory is
     * first touched in preferredCodec.
     */
    init {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions()
        )
    }

    /**
     * With a passphrase the codec is always VP8; otherwise the permitted codec survives only if
     * the encoder lists one with the same name ignoring case, e.g. H264 matching "h264", else VP8.
     */
    val preferredCodec = if (encryptionPassphrase != null) VideoCodecType.VP8 else {
        settings.permissions()?.preferredCodec()?.takeIf { codec ->
            videoEncoderFactory.supportedCodecs.any { it.name.equals(codec.toString(), ignoreCase = true) }
        } ?: VideoCodecType.VP8
    }

    /**
     * Has to follow preferredCodec, because applyCodecSettings reads it and an earlier block would
     * see it still unset.
     */
    init {
        videoDecoderFactory.setHardwareDecodingEnabled(!webRtcConfig.isHardwareDisabled)
        applyCodecSettings()
    }

    val encryptionKey: ByteArray? = encryptionPassphrase?.let { passphrase ->
        try {
            val secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            // The device id without dashes serves as the salt
            val salt = params.deviceId().replace("-", "").toByteArray(Charsets.UTF_8)
            // 10000 iterations with a 256-bit key length yield a 32-byte key; any failure below
            // gives a null key instead of throwing.
            val keySpec = PBEKeySpec(passphrase.toCharArray(), salt, 10000, 256)
            val keyBytes = secretKeyFactory.generateSecret(keySpec).encoded
            keyBytes
        } catch (exc: Exception) {
            logger.e("Failed to create e2ee key", exc)
            null
        }
    }

    /**
     * The fixed STUN server comes first, then each configured server, with missing username or
     * password passed as empty strings.
     */
    val rtcConfiguration = PeerConnection.RTCConfiguration(mutableListOf<PeerConnection.IceServer>().apply {
        add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())
        settings.iceServers().forEach {
            add(
                PeerConnection.IceServer.builder(it.url())
                    .setPassword(it.password().orEmpty())
                    .setUsername(it.username().orEmpty())
                    .createIceServer()
            )
        }
    }).apply {
        continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
        sdpSemantics = this@RtcPeerConfig.sdpSemantics
        // Frame encryption is required only when a passphrase was given.
        cryptoOptions = if (encryptionPassphrase != null) {
            CryptoOptions.builder().setRequireFrameEncryption(true).createCryptoOptions()
        } else {
            null
        }
    }

    init {
        // Has to follow rtcConfiguration, since it writes into that object.
        applyTransportSettings()
    }

    /**
     * RELAY restricts ICE to relay candidates; NOHOST keeps everything except host candidates.
     */
    fun resolveIceTransportsType() =
        if (webRtcConfig.useRelayOnly) {
            PeerConnection.IceTransportsType.RELAY
        } else {
            PeerConnection.IceTransportsType.NOHOST
        }

    /**
     * A null codec falls back to preferredCodec; simulcast stays on unless hardware is disabled
     * and the codec lacks simulcast support.
     */
    fun applyCodecSettings(codec: VideoCodecType? = null) {
        val resolvedCodec = codec ?: preferredCodec
        videoEncoderFactory.setSimulcastEnabled(
            !webRtcConfig.isHardwareDisabled || resolvedCodec.isSimulcastSupported
        )
        logger.d("Using codec: $resolvedCodec software only: ${videoEncoderFactory.isSoftwareOnly}")
    }

    fun applyTransportSettings() {
        rtcConfiguration.iceTransportsType = resolveIceTransportsType()
        rtcConfiguration.enableDscp = webRtcConfig.enableDscp
    }

    /**
     * Built last so the decoder factory already has its hardware setting and the encoder its
     * simulcast setting; native logging is silenced and one flag drives both hardware echo
     * cancelling and noise suppression.
     */
    val peerConnectionFactory: PeerConnectionFactory = run {
        val audioDeviceModuleBuilder = PeerConnectionFactory.Options()

        val builder = PeerConnectionFactory.builder()
        val audioErrorCallbacks = AudioErrorCallbacks()
        val jadm = JavaAudioDeviceModule.builder(appContext)
            .setUseHardwareAcousticEchoCanceler(webRtcConfig.useHardwareAudioProcessing)
            .setUseHardwareNoiseSuppressor(webRtcConfig.useHardwareAudioProcessing)
            .setAudioRecordErrorCallback(audioErrorCallbacks)
            .setAudioTrackErrorCallback(audioErrorCallbacks)
            .createAudioDeviceModule()
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
        builder.setOptions(audioDeviceModuleBuilder)
            .setAudioDeviceModule(jadm)
            .setVideoDecoderFactory(videoDecoderFactory)
            .setVideoEncoderFactory(videoEncoderFactory)
            .createPeerConnectionFactory().also { jadm?.release() }
    }
}
