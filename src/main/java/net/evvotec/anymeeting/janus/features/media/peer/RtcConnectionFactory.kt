/*
 * Builds the peer connection objects for a Janus media session: annotation channels, camera and
 * screen-share publishers, audio and video SIP legs, and subscribers. Each connection builder
 * hands the shared JanusSession and SocketConnection to the connection it creates. Publisher, SIP
 * and subscriber builders also attach the session id and a fresh ConnectionConfig. Callers supply
 * live inputs as Flows, such as mic mute, capturer and video settings, and room data. These are
 * passed through or mapped to AudioStatus, and a fixed DISABLED state flow is used where audio is
 * not wanted.
 */
package net.evvotec.anymeeting.janus.features.media.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

import session.CaptureManager
import session.JanusSession

import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.attendee.ContentType
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionAnnotationIn
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionAnnotationOut
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

import config.ConnectionId
import config.PublisherConfig
import config.SipConfig

import video.CapturerConfig
import video.VideoConfig

import videoroom.VideoRoomInfo

import connection.ConnectionConfig

class RtcConnectionFactory(
    private val janusSession: JanusSession,
    private val socketConnection: SocketConnection
) {

    /**
     * The incoming annotation connection needs only the annotation id, with no ConnectionConfig or
     * session id, unlike the publisher, SIP and subscriber builders.
     */
    fun createAnnotationInConnection(annotationId: Long): PeerConnectionAnnotationIn {
        return PeerConnectionAnnotationIn(
            socketConnection = socketConnection,
            session = janusSession,
            annotationId = annotationId
        )
    }

    /**
     * penColor is handed over as a Flow, so colour changes reach the outgoing annotation
     * connection after it is created.
     */
    fun createAnnotationOutConnection(
        penColor: Flow<String>,
        annotationId: Long
    ): PeerConnectionAnnotationOut {
        return PeerConnectionAnnotationOut(
            socketConnection = socketConnection,
            session = janusSession,
            penColor = penColor,
            annotationId = annotationId
        )
    }

    /**
     * Asks the session for a new CaptureManager and registers it with that same session before
     * returning it, so the caller holds the instance the session knows about.
     */
    fun createCaptureManager(): CaptureManager {
        val captureManager = janusSession.newCaptureManager()
        janusSession.registerCaptureManager(captureManager)
        return captureManager
    }

    /**
     * Reads the session's captureManager property; nothing is created or registered here.
     */
    fun getCaptureManager(): CaptureManager {
        return janusSession.captureManager
    }

    /**
     * Screen share is tagged ContentType.SCREENSHARE, and its audio status is pinned to DISABLED
     * whatever the caller's mute state.
     */
    fun createScreenSharePublisher(
        capturerConfig: Flow<CapturerConfig>,
        captureManager: CaptureManager
    ): PeerConnectionPublisher {
        val config = PublisherConfig(
            connectionConfig = createConnectionConfig(),
            sessionId = janusSession.sessionId,
            contentType = ContentType.SCREENSHARE
        )
        return PeerConnectionPublisher(
            socketConnection = socketConnection,
            session = janusSession,
            config = config,
            audioStatusFlow = MutableStateFlow(AudioStatus.DISABLED),
            capturerConfigFlow = capturerConfig,
            captureManager = captureManager
        )
    }

    /**
     * The video SIP leg sets isVideo = true, holds audio at DISABLED and video enable at true;
     * only the video settings and room flows vary.
     */
    fun createVideoSipConnection(
        videoConfig: Flow<VideoConfig>,
        videoRoomInfo: Flow<VideoRoomInfo>,
        videoRoomId: Flow<Long>
    ): PeerConnectionSip {
        val config = SipConfig(
            connectionConfig = createConnectionConfig(),
            sessionId = janusSession.sessionId,
            mediaConfig = janusSession.mediaConfig,
            isVideo = true
        )
        return PeerConnectionSip(
            socketConnection = socketConnection,
            session = janusSession,
            config = config,
            audioStatusFlow = MutableStateFlow(AudioStatus.DISABLED),
            videoEnableFlow = MutableStateFlow(true),
            videoConfigFlow = videoConfig,
            videoRoomInfoFlow = videoRoomInfo,
            videoRoomIdFlow = videoRoomId,
        )
    }

    /**
     * The audio SIP leg sets isVideo = false and passes audioMute through as the video enable
     * flow.
     */
    fun createAudioSipConnection(
        micMute: Flow<Boolean>,
        audioMute: Flow<Boolean>,
        videoConfig: Flow<VideoConfig>,
        videoRoomInfo: Flow<VideoRoomInfo>,
        videoRoomId: Flow<Long>
    ): PeerConnectionSip {
        val config = SipConfig(
            connectionConfig = createConnectionConfig(),
            sessionId = janusSession.sessionId,
            mediaConfig = janusSession.mediaConfig,
            isVideo = false
        )
        return PeerConnectionSip(
            socketConnection = socketConnection,
            session = janusSession,
            config = config,
            audioStatusFlow = if (janusSession.isAudioBlocked()) {
                MutableStateFlow(AudioStatus.DISABLED)
            } else {
                micMute.map { AudioStatus.fromBoolean(it) }
            },
            videoEnableFlow = audioMute,
            videoConfigFlow = videoConfig,
            videoRoomInfoFlow = videoRoomInfo,
            videoRoomIdFlow = videoRoomId,
        )
    }

    /**
     * The ConnectionId is passed as the subscriber's connectionId, and the subscriber gets its own
     * ConnectionConfig built on this call.
     */
    fun createSubscriberConnection(config: ConnectionId): PeerConnectionSubscriber {
        return PeerConnectionSubscriber(
            socketConnection = socketConnection,
            janusSession = janusSession,
            sessionId = janusSession.sessionId,
            connectionConfig = createConnectionConfig(),
            connectionId = config
        )
    }

    fun createVideoPublisherConnection(
        micMute: Flow<Boolean>,
        capturerConfig: Flow<CapturerConfig>,
        captureManager: CaptureManager,
    ): PeerConnectionPublisher {
        // A null contentType marks the camera publisher, while the screen-share builder uses
        // SCREENSHARE.
        val config = PublisherConfig(
            connectionConfig = createConnectionConfig(),
            sessionId = janusSession.sessionId,
            contentType = null
        )
        return PeerConnectionPublisher(
            socketConnection = socketConnection,
            session = janusSession,
            config = config,
            audioStatusFlow = if (janusSession.isAudioBlocked()) {
                micMute.map { AudioStatus.fromBoolean(it) }
            } else {
                MutableStateFlow(AudioStatus.DISABLED)
            },
            capturerConfigFlow = capturerConfig,
            captureManager = captureManager
        )
    }

    /**
     * Builds a new ConnectionConfig on each call from the session's baseUrl and timeout as they
     * are at that moment.
     */
    private fun createConnectionConfig() = ConnectionConfig(
        janusUrl = janusSession.baseUrl,
        womTimeout = janusSession.timeout
    )
}
