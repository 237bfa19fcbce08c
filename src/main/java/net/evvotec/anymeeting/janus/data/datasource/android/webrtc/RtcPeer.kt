/*
 * Wraps one WebRTC peer connection for a meeting: it adds local audio and video senders, runs the
 * offer/answer and ICE steps, and toggles, encrypts and reports on the media. The connection is
 * built in the constructor with a RemoteTrackObserver, which sends remote video to remoteVideoSink
 * and sets decryption on each incoming receiver. SDP and stats calls are callbackFlows that wait
 * in awaitClose for the observer or collector to finish them. Every native call goes through the
 * nullable peerConnection, so once dispose clears it, later calls do nothing.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc

import am.webrtc.DataChannel
import am.webrtc.IceCandidate
import am.webrtc.MediaConstraints
import am.webrtc.MediaStream
import am.webrtc.MediaStreamTrack
import am.webrtc.PeerConnection
import am.webrtc.PeerConnectionFactory
import am.webrtc.RTCFrameDecryptor
import am.webrtc.RTCFrameEncryptor
import am.webrtc.RTCStats
import am.webrtc.RTCStatsReport
import am.webrtc.RtpParameters
import am.webrtc.RtpReceiver
import am.webrtc.RtpSender
import am.webrtc.RtpTransceiver
import am.webrtc.SessionDescription
import am.webrtc.VideoSource
import am.webrtc.VideoTrack

import ice.TrickleCandidate

import java.math.BigInteger
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import media.MediaOptionsViewModel

import net.evvotec.anymeeting.janus.data.datasource.android.webrtc.capture.CameraCapturerManager
import net.evvotec.anymeeting.janus.data.datasource.android.webrtc.capture.ScreenShareCapturerManager
import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcDataChannel
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.logger.AppLogger

import observers.DelegatingPeerConnectionObserver
import observers.RtcPeerConnectionObserver
import observers.RtpReceiverObserver
import observers.StatsCollectorCallback

import rtc.ICaptureManager
import rtc.IRtcPeer
import rtc.IRtcPeerObserver
import rtc.IVideoSinkProxy

import sdp.CreateSdpObserver
import sdp.SetSdpObserver

import signaling.Jsep

import video.VideoSinkProxy

internal class RtcPeer(
    private val logger: AppLogger,
    private val factory: PeerConnectionFactory,
    private val encryptionKey: ByteArray?,
    private val observer: RtcPeerConnectionObserver,
    rtcConfig: PeerConnection.RTCConfiguration,
) : IRtcPeer {

    /**
     * Kept so enableLocalTracks can reach these senders directly; they stay null if tracks were
     * added while peerConnection was null.
     */
    private var audioTransceiver: RtpTransceiver? = null
    private var videoTransceiver: RtpTransceiver? = null

    /**
     * Video from every remote track goes into this one proxy, which getIncomingVideoSink returns.
     */
    val remoteVideoSink = VideoSinkProxy()

    /**
     * Set only by createDataChannel; collectors of getDataChannel see null until then.
     */
    private val dataChannel: MutableStateFlow<IRtcDataChannel?> = MutableStateFlow(null)
    /**
     * The same flow instance the observer owns, so channels it publishes show up here with no
     * copying.
     */
    private val remoteDataChannel: MutableStateFlow<IRtcDataChannel?> = observer.remoteDataChannel

    /**
     * Null only after dispose; every later call uses ?. and does nothing at that point.
     */
    private var peerConnection: PeerConnection? = factory.createPeerConnection(
        rtcConfig,
        RemoteTrackObserver(observer)
    )
    /**
     * Only written by addVideoTrack and never read in this class.
     */
    private var captureManager: ICaptureManager? = null

    /**
     * Builds a send-only init with one new random stream id and, for simulcast codecs, one
     * encoding per layer.
     */
    private fun getTransceiverInit(type: VideoCodecType?): RtpTransceiver.RtpTransceiverInit {
        val streamIds = listOf(newTrackId())
        val encftIds = when {
            // A null type (audio, fake video) or a codec without simulcast gets no explicit
            // encodings.
            type == null || !type.isSimulcastSupported -> emptyList()
            // Each entry is ((rid, scale), bitrate) because `to` groups from the left, so "m" to
            // 2.0 to 500000 gives rid "m", half resolution and 500000 bps, read below as
            // it.first.first, it.first.second and it.second.
            type == VideoCodecType.H264 -> listOf(
                "h" to 1.0 to 900000,
                "m" to 2.0 to 500000
            ).map {
                RtpParameters.Encoding(
                    /* rid          = */ it.first.first,
                    /* active       = */ true,
                    /* scaleResdown = */ it.first.second
                ).apply {
                    maxBitrateBps = it.second
                }
            }
            else -> listOf(
                "h" to 1.0 to 900000,
                "m" to 2.0 to 500000,
                "l" to 4.0 to 300000
            ).map {
                RtpParameters.Encoding(
                    /* rid          = */ it.first.first,
                    /* active       = */ true,
                    /* scaleResdown = */ it.first.second
                ).apply {
                    maxBitrateBps = it.second
                }
            }
        }
        return RtpTransceiver.RtpTransceiverInit(
            /* direction   = */ RtpTransceiver.RtpTransceiverDirection.SEND_ONLY,
            /* streamIds   = */ streamIds,
            /* sendEncodes = */ encftIds
        )
    }

    private fun newTrackId(): String = UUID.randomUUID().toString()

    /**
     * Only the camera and screen-share managers are supported; any other ICaptureManager throws
     * IllegalStateException.
     */
    private fun getVideoSource(captureManager: ICaptureManager): VideoSource = when (captureManager) {
        is CameraCapturerManager -> captureManager.videoSource
        is ScreenShareCapturerManager -> captureManager.videoSource
        else -> throw IllegalStateException("Failed to get videoSource from $captureManager")
    }

    /**
     * Returns the manager's frameBuffer, which is attached to the local track so frames are also
     * given to it.
     */
    private fun getVideoSink(captureManager: ICaptureManager) = when (captureManager) {
        is CameraCapturerManager -> captureManager.frameBuffer
        is ScreenShareCapturerManager -> captureManager.frameBuffer
        else -> throw IllegalStateException("Failed to get videoSource from $captureManager")
    }

    private fun Boolean.toConstraintValue() = if (this) "true" else "false"

    // Tracks are only toggled while the connection is alive
    private fun MediaStreamTrack.setTrackEnabled(enabled: Boolean) {
        // Exceptions are printed and swallowed, so a failed toggle leaves the track as it was.
        try {
            if (peerConnection != null) {
                setEnabled(enabled)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tracks start disabled; enableLocalTracks("video", true) has to be called before any frames
     * are sent.
     */
    fun addVideoTrack(captureManager: ICaptureManager) {
        this.captureManager = captureManager
        when (captureManager) {
            is ScreenShareCapturerManager -> {
                val videoTrack = factory.createVideoTrack(
                    /* id     = */ newTrackId(),
                    /* source = */ getVideoSource(captureManager)
                ).apply {
                    setTrackEnabled(false)
                    addSink(getVideoSink(captureManager))
                }
                // Screen share uses the plain addTransceiver overload, so no simulcast encodings
                // are set here.
                videoTransceiver = peerConnection?.addTransceiver(videoTrack)?.attachFrameEncryptor()
            }

            else -> {
                val videoTrack = factory.createVideoTrack(
                    /* id     = */ newTrackId(),
                    /* source = */ getVideoSource(captureManager)
                ).apply {
                    setTrackEnabled(false)
                    addSink(getVideoSink(captureManager))
                }
                // For camera capture the codec type picks the layers, e.g. H264 gives two
                // encodings and other simulcast codecs three.
                val videoTranscieverInit = getTransceiverInit(captureManager.videoOptions?.codecType)
                videoTransceiver = peerConnection?.addTransceiver(
                    videoTrack,
                    videoTranscieverInit
                )?.attachFrameEncryptor()
            }
        }
    }

    /**
     * Adds a disabled video sender with no sink and no encryptor; its transceiver is not stored,
     * so only the kind filter in enableLocalTracks can reach it.
     */
    fun addFakeVideoTrack() {
        val videoTrack =
            factory.createVideoTrack("Video_fake_for_recorder", factory.createVideoSource(false))
        videoTrack.setTrackEnabled(false)
        peerConnection?.addTransceiver(
            videoTrack,
            getTransceiverInit(null)
        )
    }

    /**
     * Unlike the SIP track, this one is stored and encrypted, and the null codec type means a
     * send-only init with no encodings.
     */
    fun addAudioTrack(enabled: Boolean) {
        val audioTrack = factory.createAudioTrack(
            "AUDIO_0",
            factory.createAudioSource(MediaConstraints())
        )
        audioTrack.setTrackEnabled(enabled)
        audioTransceiver = peerConnection?.addTransceiver(
            audioTrack,
            getTransceiverInit(null)
        )?.attachFrameEncryptor()
    }

    /**
     * Added with addTrack, so it has no stored transceiver and no frame encryptor.
     */
    fun addSipAudioTrack(enabled: Boolean) {
        val audioTrack = factory.createAudioTrack(
            "AUDIO_SIP",
            factory.createAudioSource(MediaConstraints())
        )
        audioTrack.setTrackEnabled(enabled)
        peerConnection?.addTrack(audioTrack)
    }

    /**
     * Sets networkPriority to 3 on each encoding of each sender and applies the parameters again;
     * any Throwable is dropped, so a failure partway leaves some senders changed and others not.
     */
    override fun raiseNetworkPriority() {
        try {
            peerConnection?.senders?.forEach { sender ->
                sender.parameters?.let { parameters ->
                    parameters.encodings?.forEach { encoding ->
                        encoding.networkPriority = 3
                    }
                    sender.setParameters(parameters)
                }
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Only the video bitrate limits from the options reach the connection.
     */
    override fun applyMediaOptions(options: MediaOptionsViewModel) {
        val videoOptions = options.videoOptions
        peerConnection?.setBitrate(
            /* min     = */ videoOptions.minBitrate,
            /* current = */ videoOptions.currentBitrate,
            /* max     = */ videoOptions.maxBitrate
        )
    }

    /**
     * The local channel wins; the remote one is used only if no local channel exists, and 0 if
     * neither does.
     */
    override fun getBufferedAmount(): Long = dataChannel.value?.bufferedAmount()
        ?: remoteDataChannel.value?.bufferedAmount()
        ?: 0L

    override fun enableLocalTracks(kind: String, enabled: Boolean) {
        fun RtpSender.setTrackEnabled(enabled: Boolean) = track()
            ?.setTrackEnabled(enabled)

        // A stored transceiver handles its kind directly; any other case, e.g. the SIP track when
        // addAudioTrack was never called, falls back to matching senders by track kind.
        when {
            kind == "audio" && audioTransceiver != null -> {
                audioTransceiver?.sender?.setTrackEnabled(enabled)
            }

            kind == "video" && videoTransceiver != null -> {
                videoTransceiver?.sender?.setTrackEnabled(enabled)
            }

            else -> {
                (try {
                    // A failure while listing senders is logged and treated as an empty list, so
                    // nothing is toggled.
                    peerConnection?.senders?.filter { it.track()?.kind() == kind }
                } catch (e: Exception) {
                    logger.i("failed to get RtpSender", e)
                    emptyList()
                })?.forEach {
                    it.setTrackEnabled(enabled)
                }
            }
        }
    }

    /**
     * Toggles every remote receiver whose track kind matches, e.g. "video" turns all incoming
     * video on or off together.
     */
    override fun enableRemoteTracks(kind: String, enabled: Boolean) {
        fun RtpReceiver.setTrackEnabled(enabled: Boolean) = track()
            ?.setTrackEnabled(enabled)

        (try {
            peerConnection?.receivers?.filter { it.track()?.kind() == kind }
        } catch (e: Exception) {
            logger.i("failed to get RtpReceiver", e)
            emptyList()
        })?.forEach {
            it.setTrackEnabled(enabled)
        }
    }

    override suspend fun dispose() {
        // Both fields are cleared under the lock before release, so concurrent callers see null
        // and skip the native connection; a second dispose finds null and does nothing.
        synchronized(this) {
            peerConnection?.also { connection ->
                videoTransceiver = null
                peerConnection = null

                // The native connection is released in the background
                CoroutineScope(Dispatchers.IO).launch {
                    // Errors from the native release are dropped, and dispose returns before the
                    // release has finished.
                    runCatching {
                        connection.dispose()
                    }
                }
            }
        }
    }

    fun createDataChannel() {
        // The channel label is the logger category; the wrapper is published through the StateFlow
        // to getDataChannel collectors.
        peerConnection?.createDataChannel(logger.category, DataChannel.Init())?.let { adaptor ->
            dataChannel.value = RtcDataChannelWrapper(logger, adaptor)
        }
    }

    override fun getRemoteDataChannel(): Flow<IRtcDataChannel?> = remoteDataChannel

    override fun getDataChannel(): Flow<IRtcDataChannel?> = dataChannel

    override fun getObserver(): IRtcPeerObserver = observer

    /**
     * After dispose, emits a single null and closes; otherwise the stats callback gets this
     * producer scope and this peer.
     */
    override fun getStatsJsonString(): Flow<String?> = callbackFlow {
        val connection = peerConnection
        if (connection != null) {
            connection.getStats(StatsCollectorCallback(this, this@RtcPeer))
        } else {
            trySend(null)
            close()
        }
        awaitClose()
    }

    /**
     * If the connection is already disposed, nothing is sent and the flow stays open until the
     * collector cancels; the same holds for the other SDP flows.
     */
    override fun setLocalDescription(jsep: Jsep): Flow<Boolean> = callbackFlow {
        peerConnection?.setLocalDescription(SetSdpObserver(this, logger), jsep.toSessionDescription())
        awaitClose()
    }

    override fun createAnswer(
        receiveAudio: Boolean,
        receiveVideo: Boolean,
        iceRestart: Boolean
    ): Flow<Jsep> = callbackFlow {
        peerConnection?.createAnswer(
            CreateSdpObserver(this, logger),
            MediaConstraints().apply {
                addReceiveConstraints(
                    receiveVideo = receiveVideo,
                    receiveAudio = receiveAudio,
                    iceRestart = iceRestart
                )
            }
        )
        awaitClose()
    }

    override fun getIncomingVideoSink(): IVideoSinkProxy = remoteVideoSink

    /**
     * A candidate without an m-line index is added with index 0.
     */
    override fun addIceCandidate(candidate: TrickleCandidate) {
        peerConnection?.addIceCandidate(
            IceCandidate(
                /* sdpMid        = */ candidate.sdpMid,
                /* sdpMLineIndex = */ candidate.sdpMLineIndex ?: 0,
                /* sdp           = */ candidate.candidate
            )
        )
    }

    private fun Jsep.toSessionDescription(): SessionDescription {
        // The Jsep type string, such as "offer" or "answer", is mapped through the canonical form.
        val type = SessionDescription.Type.fromCanonicalForm(type)
        return SessionDescription(type, sdp)
    }

    override fun setRemoteDescription(jsep: Jsep): Flow<Boolean> = callbackFlow {
        peerConnection?.setRemoteDescription(SetSdpObserver(this, logger), jsep.toSessionDescription())
        awaitClose()
    }

    override fun createOffer(receiveAudio: Boolean, receiveVideo: Boolean, iceRestart: Boolean): Flow<Jsep> = callbackFlow {
        peerConnection?.createOffer(
            CreateSdpObserver(this, logger),
            MediaConstraints().apply {
                addReceiveConstraints(
                    receiveVideo = receiveVideo,
                    receiveAudio = receiveAudio,
                    iceRestart = iceRestart
                )
            }
        )
        awaitClose()
    }

    /**
     * Shared by offer and answer, e.g. receiveAudio=true, receiveVideo=false, iceRestart=false
     * adds "true", "false", "false" as mandatory values.
     */
    private fun MediaConstraints.addReceiveConstraints(
        receiveVideo: Boolean,
        receiveAudio: Boolean,
        iceRestart: Boolean
    ) = apply {
        mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio",
                receiveAudio.toConstraintValue()
            )
        )
        mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                receiveVideo.toConstraintValue()
            )
        )
        mandatory.add(
            MediaConstraints.KeyValuePair(
                "IceRestart",
                iceRestart.toConstraintValue()
            )
        )
    }

    /**
     * Returns the transceiver so it can be chained after addTransceiver; without a key, the sender
     * is left as it is.
     */
    private fun RtpTransceiver.attachFrameEncryptor() = apply {
        encryptionKey?.let { key ->
            sender?.setFrameEncryptor(RTCFrameEncryptor(key))
        }
    }

    /**
     * Uses the same key bytes as the encryptor, so sending and receiving use matching keys.
     */
    private fun RtpReceiver.attachFrameDecryptor() {
        encryptionKey?.let { key ->
            setFrameDecryptor(RTCFrameDecryptor(key))
        }
    }

    /**
     * Wraps the report as {"timestampUs": ..., "statsMap": {...}}, with each RTCStats value
     * converted as shown below.
     */
    internal fun RTCStatsReport.toJson() = mapOf(
        "timestampUs" to timestampUs,
        "statsMap" to statsMap.toJsonElement()
    ).toJsonElement()

    /**
     * Converts values recursively; BigInteger is matched before Number so it becomes a double,
     * nulls inside arrays and iterables are dropped, null map values become JsonNull, map keys
     * become strings, and anything unknown becomes its toString text, e.g. mapOf(1 to listOf(2,
     * null)) gives {"1":[2]}.
     */
    private fun Any.toJsonElement(): JsonElement = when (this) {
        is JsonElement -> this
        is BigInteger -> JsonPrimitive(toDouble())
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is RTCStats -> mapOf(
            "timestampUs" to timestampUs,
            "type" to type,
            "id" to id,
            "members" to members.toJsonElement()
        ).toJsonElement()

        is Array<*> -> JsonArray(mapNotNull { it?.toJsonElement() })
        is Iterable<*> -> JsonArray(mapNotNull { it?.toJsonElement() })
        is Map<*, *> -> JsonObject(
            mapKeys {
                "${it.key}"
            }.mapValues { it.value?.toJsonElement() ?: JsonNull }
        )

        else -> JsonPrimitive("$this")
    }

    /**
     * Wraps the given observer so that the extra remote-track steps run after the delegate handles
     * onAddTrack.
     */
    private inner class RemoteTrackObserver(observer: PeerConnection.Observer) :
        DelegatingPeerConnectionObserver(observer) {

        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
            // The delegate runs first, then decryption is attached before any video sink is added.
            super.onAddTrack(receiver, streams)
            receiver?.attachFrameDecryptor()
            // Only video tracks get a sink; audio tracks are left as they are.
            when (val track = receiver?.track()) {
                is VideoTrack -> {
                    track.addSink(remoteVideoSink)
                }
            }
            receiver?.SetObserver(RtpReceiverObserver(this@RtcPeer))
        }
    }
}
