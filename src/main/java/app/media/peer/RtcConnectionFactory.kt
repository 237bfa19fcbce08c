/*
 * Builds the call's peer connections: screen-share and camera publishers, SIP connections,
 * subscribers, and outgoing and incoming annotation connections, all sharing one socket connection
 * and peer factory. Publishers, SIP connections and subscribers each get a fresh listener from
 * createEncoderConfig plus the peer factory's session info, while annotation connections take only
 * a peer id. Mute inputs arrive as flows and are either adapted into AudioStatus flows by the two
 * private wrappers or replaced by a fixed DISABLED state flow, depending on
 * peerFactory.isSipEnabled(). The factory keeps no state beyond its two dependencies, so its
 * methods can be called in any order.
 */
package app.media.peer

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.call.config.BasePublisherConfig
import app.call.config.VideoPublisherConfig
import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.PeerConnectionAnnotationIn
import app.janus.peer.PeerConnectionAnnotationOut
import app.janus.peer.PeerConnectionConfig
import app.janus.peer.PeerConnectionPublisher
import app.janus.peer.PeerConnectionSubscriber
import app.janus.peer.SipPeerConfig
import app.janus.peer.SipPeerConnection
import app.janus.data.PluginData as AttendeeListItemListener
import attendee.ContentType
import janus.event.SendVideoToFs
import janus.socket.SocketConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import rtc.media.CaptureManager
import rtc.media.PeerFactory

class RtcConnectionFactory(
    private val peerFactory: PeerFactory,
    private val scope: SocketConnection
) {

    /**
     * A new listener is built on every call from a new connection id and the Janus session id
     * (the call id the config was made with), so each connection gets its own instance.
     */
    private fun createEncoderConfig(): AttendeeListItemListener =
        AttendeeListItemListener(peerFactory.nextConnectionId(), peerFactory.callId)

    /**
     * Camera capture source from the peer factory; createCameraConnection takes a CaptureManager
     * like this one.
     */
    fun getCaptureManager(): CaptureManager = peerFactory.createCameraSource()

    /**
     * Screen-share capture source from the peer factory, the kind of CaptureManager
     * createScreenShareConnection takes.
     */
    fun getVideoCapturer(): CaptureManager =
        peerFactory.createScreenShareSource()

    /**
     * Audio is fixed at DISABLED and the content type is SCREENSHARE; a null value from
     * capturerConfig is accepted by the flow's type.
     */
    fun createScreenShareConnection(
        capturerConfig: Flow<BasePublisherConfig?>,
        captureManager: CaptureManager
    ): PeerConnectionPublisher = PeerConnectionPublisher(
        scope,
        peerFactory,
        PeerConnectionConfig(
            createEncoderConfig(),
            peerFactory.sessionInfo,
            ContentType.SCREENSHARE
        ),
        MutableStateFlow(AudioStatus.DISABLED),
        capturerConfig,
        captureManager
    )

    /**
     * Differs from createSipConnection in passing true as the last SipPeerConfig argument, a fixed
     * DISABLED audio status and a constant true audio-mute flow instead of caller flows.
     */
    fun createVideoPublisherConnection(
        videoConfig: Flow<VideoPublisherConfig>,
        sendVideo: Flow<SendVideoToFs>,
        videoRoomId: Flow<Long>
    ): SipPeerConnection =
        SipPeerConnection(
            scope,
            peerFactory,
            SipPeerConfig(
                createEncoderConfig(),
                peerFactory.sessionInfo,
                peerFactory.sipAddresses,
                true
            ),
            MutableStateFlow(AudioStatus.DISABLED),
            MutableStateFlow(true),
            videoConfig,
            sendVideo,
            videoRoomId
        )

    /**
     * The audioMute flow is handed through unchanged; only the mic flow is adapted or replaced.
     */
    fun createSipConnection(
        micMute: Flow<Boolean>,
        audioMute: Flow<Boolean>,
        videoConfig: Flow<VideoPublisherConfig>,
        sendVideo: Flow<SendVideoToFs>,
        videoRoomId: Flow<Long>
    ): SipPeerConnection =
        SipPeerConnection(
            scope,
            peerFactory,
            SipPeerConfig(
                createEncoderConfig(),
                peerFactory.sessionInfo,
                peerFactory.sipAddresses,
                false
            ),
            when {
                // With SIP enabled the mic flow is ignored and audio is fixed at disabled;
                // otherwise each mic-mute boolean is mapped through AudioStatus.fromBoolean.
                peerFactory.isSipEnabled() -> MutableStateFlow(AudioStatus.DISABLED)
                else -> MicMuteFlow(micMute)
            },
            audioMute,
            videoConfig,
            sendVideo,
            videoRoomId
        )

    /**
     * ConnectionCache.getOrCreateConnection calls this only when no kept subscriber has an equal
     * configuration, so each cached subscriber is built here once.
     */
    fun createPeerConnection(
        config: ConfigurationSubscriberConnection
    ): PeerConnectionSubscriber = PeerConnectionSubscriber(
        scope,
        peerFactory,
        peerFactory.sessionInfo,
        createEncoderConfig(),
        config
    )

    /**
     * The content type is null here, which separates the camera publisher from the screen-share
     * publisher built with the same class.
     */
    fun createCameraConnection(
        videoMute: Flow<Boolean>,
        capturerConfig: Flow<BasePublisherConfig?>,
        captureManager: CaptureManager
    ): PeerConnectionPublisher = PeerConnectionPublisher(
        scope,
        peerFactory,
        PeerConnectionConfig(
            createEncoderConfig(),
            peerFactory.sessionInfo,
            null
        ),
        when {
            // The choice runs opposite to createSipConnection: with SIP enabled the videoMute flow
            // drives the status, otherwise it is ignored and the status stays DISABLED.
            peerFactory.isSipEnabled() -> VideoMuteFlow(videoMute)
            else -> MutableStateFlow(AudioStatus.DISABLED)
        },
        capturerConfig,
        captureManager
    )

    /**
     * No listener or session info is built; the connection gets the pen colour flow and the peer
     * id only.
     */
    fun createDrawingConnection(
        penColor: Flow<String>,
        peerId: Long
    ): PeerConnectionAnnotationOut = PeerConnectionAnnotationOut(
        scope,
        peerFactory,
        penColor,
        peerId
    )

    /**
     * The receiving counterpart of createDrawingConnection, keyed by the same kind of peer id.
     */
    fun createDataChannelConnection(
        peerId: Long
    ): PeerConnectionAnnotationIn = PeerConnectionAnnotationIn(
        scope,
        peerFactory,
        peerId
    )

    /**
     * Maps each mic-mute value to an AudioStatus as it arrives, with no buffering; collection runs
     * in the collector's coroutine and ends when micMute completes.
     */
    private class MicMuteFlow(private val micMute: Flow<Boolean>): Flow<AudioStatus> {
        override suspend fun collect(collector: FlowCollector<AudioStatus>) {
            micMute.collect(MicMuteFlowCollector(collector))
        }

        private class MicMuteFlowCollector(private val collector: FlowCollector<AudioStatus>) : FlowCollector<Boolean> {
            /**
             * Each emit suspends until the downstream collector has handled the mapped value.
             */
            override suspend fun emit(value: Boolean) {
                collector.emit(AudioStatus.Companion.fromMuted(value))
            }
        }
    }

    /**
     * Same mapping as MicMuteFlow but fed with video-mute booleans; only createCameraConnection
     * uses it, and only when SIP is enabled.
     */
    private class VideoMuteFlow(private val videoMute: Flow<Boolean>): Flow<AudioStatus> {
        override suspend fun collect(collector: FlowCollector<AudioStatus>) {
            videoMute.collect(VideoMuteFlowCollector(collector))
        }

        private class VideoMuteFlowCollector(private val collector: FlowCollector<AudioStatus>) : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                // A video-mute value goes through the same AudioStatus.fromMuted mapping as a
                // mic-mute value.
                collector.emit(AudioStatus.Companion.fromMuted(value))
            }
        }
    }

}
