package app.webrtc

import app.call.config.VideoPublisherConfig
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
import am.webrtc.RTCStatsCollectorCallback
import am.webrtc.RTCStatsReport
import am.webrtc.RtpParameters
import am.webrtc.RtpReceiver
import am.webrtc.RtpTransceiver
import am.webrtc.SessionDescription
import am.webrtc.VideoSource
import am.webrtc.VideoTrack
import app.media.projection.CaptureSession
import app.screenshare.CameraCaptureSource
import app.screenshare.ScreenShareCapturerManager
import janus.message.Jsep
import janus.model.meeting.VideoCodecType
import janus.trickle.IceCandidate2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.math.BigInteger
import java.util.UUID
import net.evvotec.logger.AppLogger
import rtc.media.CallSession
import rtc.media.CaptureManager
import rtc.media.DataChannelWrapper
import webrtc.sdp.ProducerCreateSdpObserver
import webrtc.sdp.ProducerSetSdpObserver

/**
 * Wraps one PeerConnection created at construction; when frameKey is non-null, local senders added
 * through transceivers get a frame encryptor and every remote receiver reported to onAddTrack gets
 * a frame decryptor.
 */
class RtcPeer(
    val logger: AppLogger,
    private val peerConnectionFactory: PeerConnectionFactory,
    private val frameKey: ByteArray?,
    private val peerObserver: PeerObserver,
    rtcConfig: PeerConnection.RTCConfiguration
): CallSession {

    /**
     * Set by attachCaptureManager; setMediaEnabled uses this sender's track before falling back to
     * a scan of all senders, and dispose clears it.
     */
    private var videoTransceiver: RtpTransceiver? = null
    /**
     * Set only by addAudioTrack; the track from addAudioSipTrack has no stored transceiver and is
     * reached only through the sender scan in setMediaEnabled.
     */
    private var audioTransceiver: RtpTransceiver? = null
    /**
     * Holds the channel from createDataChannel; null until that is called.
     */
    private val _dataChannelStateFlow = MutableStateFlow<DataChannelWrapper?>(null)
    override val dataChannelStateFlow: StateFlow<DataChannelWrapper?> = _dataChannelStateFlow
    /**
     * One sink shared by all remote video tracks (attached in onAddTrack) and exposed as both
     * sinkHolder and videoSinkHolder.
     */
    private val _videoSinkHolder = CaptureSession()

    /**
     * Nullable so dispose can detach it; every use goes through a null check or safe call, so
     * calls after dispose do nothing.
     */
    private var peerConnection : PeerConnection? = null
    private var captureManager: CaptureManager? =null

    /**
     * Remote data channel state from the observer; getBufferedAmount falls back to it when no
     * local channel exists.
     */
    private val _bufferedAmountStateFlow = peerObserver.dataChannels

    /**
     * Applies the publisher config (bitrate and frame rate) to every encoding of the video senders.
     */
    override fun setVideoConfig(config: VideoPublisherConfig) {
        // Failures from the sender calls are logged and swallowed, so senders handled before the
        // failure keep the new values.
        runCatching {
            // Senders whose track is null or not video are skipped.
            peerConnection?.senders?.filter { it.track()?.kind() == "video" }?.forEach { s ->
                val params = s.parameters ?: return@forEach
                params.encodings?.forEach { enc ->
                    enc.maxBitrateBps = config.bitrate
                    enc.maxFramerate = config.fps
                }
                s.setParameters(params)
            }
        }.onFailure { logger.i("failed to apply video config", it) }
    }

    override fun limitSenderPriority() {
        // Errors here are swallowed without logging.
        runCatching {
            // Covers every sender, audio as well as video.
            peerConnection?.senders?.forEach { s ->
                val params = s.parameters
                if (params != null) {
                    params.encodings?.forEach { enc ->
                        enc.networkPriority = 3
                    }
                    s.setParameters(params)
                }
            }
        }
    }

    init {
        // ObserverAdapter forwards callbacks to peerObserver and adds decryption and sink wiring
        // for remote tracks.
        peerConnection = peerConnectionFactory.createPeerConnection(
            rtcConfig,
            ObserverAdapter(peerObserver)
        )
    }

    private fun createTransceiverInit(codecType: VideoCodecType?): RtpTransceiver.RtpTransceiverInit {
        // Send-only: these transceivers publish local media and receive nothing on their m-line.
        val direction = RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
        // A fresh random id per transceiver, so no two tracks share a stream.
        val streamId = listOf(generateStreamId())

        // Three layers with rids h, m and l; the third argument divides resolution by 1, 2 and 4,
        // so 1280x720 capture gives 1280x720, 640x360 and 320x180.
        val scalabilities = listOf(
            RtpParameters.Encoding("h", true, 1.0).apply { maxBitrateBps = 900_000 },
            RtpParameters.Encoding("m", true, 2.0).apply { maxBitrateBps = 500_000 },
            RtpParameters.Encoding("l", true, 4.0).apply { maxBitrateBps = 300_000 },
        )
        // H264 sends h and m only, since subList's end index is exclusive; any other codec that
        // reports simulcast support sends all three.
        val encodings: List<RtpParameters.Encoding> = when {
            codecType == null -> emptyList()  // No codec -> no simulcast
            codecType.isSimulcastSupported().not() -> emptyList()
            codecType == VideoCodecType.H264 -> scalabilities.subList(0, 2)
            else -> scalabilities.subList(0, 3)
        }

        // addAudioTrack and addFakeVideoTrack also use this with a null codec, which gives a
        // send-only init with no encodings.
        return RtpTransceiver.RtpTransceiverInit(direction, streamId, encodings)
    }


    override fun setTrackEnabledByKind(kind: String, enabled: Boolean) {
        // If the native call throws or the connection is null, the list is empty and nothing
        // changes.
        val receivers = try {
            peerConnection?.receivers?.filter { it -> it.track()?.kind() == kind }
        } catch (e: Exception) {
            logger.i("failed to get RtpReceiver", e)
            null
        } ?: emptyList()
        receivers.forEach { r ->
            r.track()?.let { it ->
                setTrackEnabled(it, enabled)
            }
        }
    }

    override fun dispose() {
        // Locking makes concurrent dispose calls release the connection once; a later call sees
        // null and does nothing.
        synchronized(this) {
            peerConnection?.let { p ->
                videoTransceiver = null
                peerConnection = null
                // References are cleared first so other methods become no-ops at once, while the
                // native dispose runs on the IO dispatcher instead of the caller's thread.
                CoroutineScope(Dispatchers.IO).launch {
                    p.dispose()
                }
            }
        }
    }


    fun attachCaptureManager(captureManager: CaptureManager) {
        // Stored first because getVideoSource and getVideoSink are called with this field.
        this.captureManager = captureManager
        when (captureManager) {
            is ScreenShareCapturerManager -> {
                // Screen share uses a plain transceiver without simulcast encodings.
                val track: VideoTrack = peerConnectionFactory.createVideoTrack(generateStreamId(),
                    getVideoSource(this.captureManager)
                )
                // Tracks start disabled; setMediaEnabled("video", true) turns them on.
                setTrackEnabled(track, false)
                track.addSink(getVideoSink(this.captureManager))
                this.videoTransceiver = peerConnection
                    ?.addTransceiver(track)
                    ?.applyFrameEncryptor()
            }
            else -> {
                val track: VideoTrack = peerConnectionFactory.createVideoTrack(generateStreamId(),
                    getVideoSource(this.captureManager)
                )
                setTrackEnabled(track, false)
                // Local frames are also fed to the sink the capture manager exposes.
                track.addSink(getVideoSink(this.captureManager))

                // A null capture format gives a null codec and so no simulcast encodings.
                val codecType: VideoCodecType? = captureManager.getCaptureFormat()?.codec
                val transceiverInit = createTransceiverInit(codecType)

                this.videoTransceiver = peerConnection
                    ?.addTransceiver(track, transceiverInit)
                    ?.applyFrameEncryptor()
            }
        }
    }


    override fun getBufferedAmount(): Long {
        // The local channel wins; otherwise the remote one is used; 0 when neither exists.
        return (_dataChannelStateFlow.value ?: _bufferedAmountStateFlow.value)?.bufferedAmount()
            ?: 0L
    }

    override fun setMediaEnabled(kind: String, enabled: Boolean) {
        // When an audio transceiver exists the method returns here even if its sender has no
        // track, so the sender scan below is not reached.
        var isExpectedAudio =  kind == "audio" && this.audioTransceiver != null
        if(isExpectedAudio) {
            this.audioTransceiver?.let {  r ->
                r.sender?.track()?.let { t -> setTrackEnabled(t, enabled) }
            }
            return
        }

        var isExpectedVideo =  kind == "video" && this.videoTransceiver != null
        if(isExpectedVideo) {
            this.videoTransceiver?.let {  r ->
                r.sender?.track()?.let { t -> setTrackEnabled(t, enabled) }
            }
            return
        }

        // Reached when no matching transceiver is stored, e.g. the SIP audio track or the fake
        // video track; every local sender track of that kind is changed.
        val senders = try {
            peerConnection?.senders?.filter { it -> it.track()?.kind() == kind }
        } catch (e: Exception) { logger.i("failed to get RtpSender", e); null } ?: emptyList()
        senders.forEach { s -> s.track()?.let { setTrackEnabled(it, enabled) } }
    }

    override val stateProvider: PeerObserver
        get() = peerObserver

    override fun getStatsJsonString(): Flow<String?> = callbackFlow {
        // Stats arrive asynchronously; the callback emits one value and closes, so collectors get
        // exactly one item.
        peerConnection?.getStats(object : RTCStatsCollectorCallback {
            override fun onStatsDelivered(report: RTCStatsReport?) {
                val str = report?.let {
                    // A conversion error yields null rather than failing the flow.
                    try { statsToJson(it).toString() } catch (e: Throwable) { null }
                }
                trySend(str)
                close()
            }
        }) ?: run { trySend(null); close() }
        // Keeps the flow open until close() is called from the callback.
        awaitClose { }
    }

    override fun addIceCandidate(candidate: IceCandidate2) {
        // A missing sdpMLineIndex defaults to 0, the first m-line.
        peerConnection?.addIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex ?: 0, candidate.candidate))
    }

    override val remoteDataChannelStateFlow: StateFlow<DataChannelWrapper?>
        get() = _bufferedAmountStateFlow

    fun addAudioSipTrack(enabled: Boolean) {
        val audioSource = peerConnectionFactory.createAudioSource(MediaConstraints())
        // Added with addTrack, so no frame encryptor is applied and audioTransceiver is not set.
        val sipAudioTrack = peerConnectionFactory.createAudioTrack("AUDIO_SIP", audioSource)
        setTrackEnabled(sipAudioTrack, enabled);
        peerConnection?.addTrack(sipAudioTrack)
    }
    fun addAudioTrack(enabled: Boolean) {
        val audioSource = peerConnectionFactory.createAudioSource(MediaConstraints())
        val audioTrack = peerConnectionFactory.createAudioTrack("AUDIO_0", audioSource)
        setTrackEnabled(audioTrack, enabled);
        val codecType: VideoCodecType? = null
        val transceiverInit = createTransceiverInit(codecType)
        // With a null codec the shared init is send-only with no encodings; the encryptor is
        // applied when a key exists.
        this.audioTransceiver = peerConnection?.addTransceiver(audioTrack, transceiverInit)?.applyFrameEncryptor()
    }

    fun createDataChannel() {
        // The channel label is logger.category; init uses default settings.
        val wrapper = peerConnection?.createDataChannel(logger.category, DataChannel.Init())
        if (wrapper != null) {
            // Collectors of dataChannelStateFlow see the channel once it is set here.
            _dataChannelStateFlow.value = RtcDataChannelWrapper(logger, wrapper)
        }
    }

    fun addFakeVideoTrack() {
        val videoSource: VideoSource = peerConnectionFactory.createVideoSource(false)
        val videoTrack: VideoTrack = peerConnectionFactory.createVideoTrack("Video_fake_for_recorder", videoSource)
        // No capturer feeds this source here; the transceiver below is neither stored nor given an
        // encryptor.
        setTrackEnabled(videoTrack, false)

        val codecType: VideoCodecType? = null
        val transceiverInit = createTransceiverInit(codecType)
        this.peerConnection?.addTransceiver(videoTrack, transceiverInit)
    }

    override fun createOffer(
        receiveAudio: Boolean,
        receiveVideo: Boolean,
        iceRestart: Boolean
    ) = callbackFlow<Jsep?> {
        // ProducerCreateSdpObserver is handed this flow's scope; if the connection is null nothing
        // is emitted and the flow stays open until the collector cancels.
        peerConnection?.createOffer(
            ProducerCreateSdpObserver(this, logger),
            addOfferConstraints(MediaConstraints(),
                receiveAudio = receiveAudio,
                receiveVideo = receiveVideo,
                iceRestart = iceRestart,
            )
        )
        awaitClose { }
    }

    override fun createAnswer(
        receiveAudio: Boolean,
        receiveVideo: Boolean,
        iceRestart: Boolean
    ) = callbackFlow<Jsep?> {
        // Same pattern and the same constraint keys as createOffer, applied to the answer.
        peerConnection?.createAnswer(
            ProducerCreateSdpObserver(this, logger),
            addOfferConstraints(MediaConstraints(),
                receiveAudio = receiveAudio,
                receiveVideo = receiveVideo,
                iceRestart = iceRestart,
            )
        )
        awaitClose { }
    }

    override fun setLocalDescription(jsep: Jsep) = callbackFlow<Boolean> {
        // A local copy means the null check and the call use the same reference even if dispose
        // clears the field meanwhile.
        val pc = peerConnection
        if (pc != null) {
            pc.setLocalDescription(
                ProducerSetSdpObserver(this, logger),
                jsep.toSessionDescription(),
            )
        }
        awaitClose { }
    }


    override fun setRemoteDescription(jsep: Jsep) = callbackFlow<Boolean> {
        val pc = peerConnection
        if (pc != null) {
            pc.setRemoteDescription(
                ProducerSetSdpObserver(this, logger),
                jsep.toSessionDescription(),
            )
        }
        awaitClose { }
    }


    override val sinkHolder: CaptureSession
        get() = _videoSinkHolder

    private fun generateStreamId() : String {
        return "${UUID.randomUUID()}"
    }

    /**
     * Only camera and screen share managers are handled; any other type throws
     * IllegalStateException, which leaves attachCaptureManager before a track is created.
     */
    private fun getVideoSource(captureManager: CaptureManager?) : VideoSource  {
        return when(captureManager) {
            is CameraCaptureSource -> captureManager.videoSource
            is ScreenShareCapturerManager -> captureManager.videoSource
            else -> throw IllegalStateException("Failed to get videoSource from $captureManager")
        }
    }
    /**
     * Screen share supplies its captureSession, camera its videoSink; other types throw as above.
     */
    private fun getVideoSink(captureManager: CaptureManager?) : CaptureSession  {
        return when(captureManager) {
            is CameraCaptureSource -> captureManager.videoSink
            is ScreenShareCapturerManager -> captureManager.captureSession
            else -> throw IllegalStateException("Failed to get videoSource from $captureManager")
        }
    }


    val videoSinkHolder: CaptureSession
        get() = _videoSinkHolder


    /**
     * Once the connection is disposed tracks are left untouched; exceptions are printed and
     * swallowed.
     */
    private fun setTrackEnabled(track: MediaStreamTrack, enabled: Boolean) {
        try {
            if(peerConnection == null) {
                return
            }
            track.setEnabled(enabled)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Recursive conversion for stats values; BigInteger is matched before Number so it becomes a
     * double, and RTCStats before Map so it becomes a four-field object.
     */
    private fun Any?.toJsonValue(): JsonElement = when (this) {
        null -> JsonNull
        is JsonElement -> this
        is BigInteger -> JsonPrimitive(this.toDouble())
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is String -> JsonPrimitive(this)
        is RTCStats -> mapOf(
            "timestampUs" to timestampUs,
            "type" to type,
            "id" to id,
            "members" to members
        ).toJsonValue()
        is Map<*, *> -> {
            val source: Map<*, *> = this
            // Keys go through toString, so a null key becomes "null".
            JsonObject(buildMap {
                for ((k, v) in source) put(k.toString(), v.toJsonValue())
            })
        }
        is Array<*> -> JsonArray(mapNotNull { it?.toJsonValue() })
        is Iterable<*> -> JsonArray(mapNotNull { it?.toJsonValue() })
        else -> JsonPrimitive(this.toString())
    }

    private fun boolToString(value: Boolean): String = if (value) "true" else "false"

    /**
     * Adds three mandatory pairs and returns the same object; callers pass a fresh
     * MediaConstraints each time so pairs do not pile up.
     */
    private fun addOfferConstraints(
        constraints: MediaConstraints,
        receiveAudio: Boolean,
        receiveVideo: Boolean,
        iceRestart: Boolean,
    ): MediaConstraints {
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", boolToString(receiveAudio))
        )
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", boolToString(receiveVideo))
        )
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("IceRestart", boolToString(iceRestart))
        )
        return constraints
    }

    /**
     * Output shape: {"timestampUs": n, "statsMap": {id: {"timestampUs", "type", "id",
     * "members"}}}.
     */
    internal fun statsToJson(report: RTCStatsReport): JsonElement =
        (mapOf(
            "timestampUs" to report.timestampUs,
            "statsMap" to report.statsMap
        )).toJsonValue()


    private fun Jsep.toSessionDescription() : SessionDescription {
        // The Jsep type string, e.g. "offer" or "answer", maps through fromCanonicalForm.
        return SessionDescription(
            SessionDescription.Type.fromCanonicalForm(type),
            sdp
        )
    }

    /**
     * Returns the same transceiver so it can chain after addTransceiver; with no key or no sender
     * nothing is set.
     */
    private fun RtpTransceiver.applyFrameEncryptor() : RtpTransceiver {
        if(frameKey != null) {
            this.sender?.setFrameEncryptor(RTCFrameEncryptor(frameKey))
        }
        return this
    }

    private fun RtpReceiver.applyFrameDecryptor() {
        if(frameKey != null) {
            this.setFrameDecryptor(RTCFrameDecryptor(frameKey))
        }
    }

    private inner class ObserverAdapter(observer: PeerConnection.Observer) : ObserverDelegate(observer) {

        /**
         * super runs first, so peerObserver gets the track before the decryptor and sink are
         * attached.
         */
        override fun onAddTrack(rtpReceiver: RtpReceiver?, mediaStreamArray: Array<out MediaStream>?) {
            super.onAddTrack(rtpReceiver, mediaStreamArray)
            rtpReceiver?.applyFrameDecryptor()
            val mediaStreamTrack = rtpReceiver?.track()
            // Only video tracks go to the shared sink; audio tracks are left as they are.
            if (mediaStreamTrack is VideoTrack) {
                mediaStreamTrack.addSink(videoSinkHolder)
            }
            // The observer is given this RtcPeer instance.
            rtpReceiver?.SetObserver(FirstPacketObserver(this@RtcPeer))
        }

    }

}
