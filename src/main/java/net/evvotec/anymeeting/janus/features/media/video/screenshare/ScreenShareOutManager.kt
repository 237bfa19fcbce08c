/*
 * Publishes this client's screen share: a capturer set from outside becomes a capturer state, and
 * when a session starts, a publisher peer connection is built from the factory for it. The
 * publisher is dropped on hold, on any video-mode emission, on server stop or mute events, or when
 * capture ends. attachComponents must run before observe, because observe reads the lateinit flows
 * that attachComponents fills from the media, settings, E2EE, incoming-share and attendee
 * components. Capture info, video config, multi-share settings and current content merge into
 * screenShareState. That config is applied to the capturer and sent to the publisher once its
 * remote side attaches. Within this class, updatePublisher is the only writer of
 * publisherConnections.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import capture.Capturer
import capture.CapturerState
import component.IComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import media.MediaState
import meeting.Attendee2
import meeting.ContentInfo
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.features.attendee.IAttendeeManager
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip
import net.evvotec.anymeeting.janus.features.settings.IE2eeManager
import net.evvotec.anymeeting.janus.features.settings.ISettingsManager
import net.evvotec.anymeeting.janus.util.awaitFirst
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.emitTransformedTo
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import net.evvotec.anymeeting.janus.util.whenNotNull
import net.evvotec.anymeeting.janus.util.whenTrue
import request.ScreenShareStopRequest
import settings.ConferenceState2
import settings.E2eeState
import settings.SettingsState
import sharing.ScreenShareInfo
import util.isContentActive
import video.ActiveSessionRecord
import video.ScreenShareCapturerConfig
import video.VideoConfig
import video.VideoSize

class ScreenShareOutManager(
    private val socketConnection: SocketConnection,
    private val rtcConnectionFactory: RtcConnectionFactory
) : IScreenshareOutManager {

    /**
     * Holds at most one publisher, and null means no outgoing share; every flow below built with
     * flatMapLatest on it restarts when it changes.
     */
    private val publisherConnections = MutableStateFlow<PeerConnectionPublisher?>(null)
    /**
     * Non-null only while E2EE is enabled and a publisher exists; it is filled in observe from the
     * factory.
     */
    private val sipConnections = MutableStateFlow<PeerConnectionSip?>(null)
    /**
     * Current capturer state; it is rebuilt whenever content or the capturer changes while a
     * capturer is set, and the replaced one is stopped.
     */
    private val capturerStates = MutableStateFlow<CapturerState?>(null)

    private val capturer = MutableStateFlow<Capturer?>(null)
    private val captureConfig = MutableStateFlow<ScreenShareInfo?>(null)
    /**
     * Fixed video settings; nothing in this class writes it, so it reaches the screenShareState
     * combine unchanged.
     */
    private val videoConfig = MutableStateFlow(VideoConfig(VideoCodecType.VP8, 5, 14))

    /**
     * Last result of mapScreenShareCapturerConfig; it stays null until both share info and video
     * config are present.
     */
    private val screenShareState = MutableStateFlow<ScreenShareCapturerConfig?>(null)

    /**
     * Exposes the single publisher as an empty or one-item list.
     */
    private val publisherFlow: Flow<List<PeerConnectionPublisher>> =
        publisherConnections.map { listOfNotNull(it) }
    /**
     * Stream id that the current publisher was created for; a different id passed to
     * updatePublisher forces a new publisher.
     */
    private val sharerId = MutableStateFlow<String?>(null)

    /**
     * For the current publisher, every change of capturer state or config yields a new record; a
     * new publisher restarts the combine.
     */
    private val screenShareFlow: Flow<ActiveSessionRecord> = publisherConnections.flatMapLatest { publisher ->
        combine(capturerStates, screenShareState) { state, config ->
            ActiveSessionRecord(publisher, state, config)
        }
    }

    private lateinit var videoMode: Flow<VideoMode>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var attendees: Flow<Collection<Attendee2>>
    private lateinit var disableReasons: MutableSharedFlow<VideoDisableReason>
    private lateinit var multiShareConfig: Flow<SettingsState>
    private lateinit var content: Flow<ContentInfo>
    private lateinit var mediaState: Flow<MediaState>
    private lateinit var screenSizeChanged: Flow<VideoSize>
    private lateinit var meetingSecuritySettings: Flow<ConferenceState2>
    private lateinit var isOnHold: Flow<Boolean>

    /**
     * Whether the current publisher's remote side is attached, or null when there is no publisher.
     */
    private val contentStateFlow = publisherConnections.flatMapLatest {
        it?.isRemoteAttachedFlow() ?: flowOf(null)
    }
    /**
     * Screen capturer of the current publisher, or null when there is no publisher.
     */
    private val captureFlow = publisherConnections.flatMapLatest {
        it?.screenCapturerFlow() ?: flowOf(null)
    }

    /**
     * Each of the five component types must be in the list, because a missing one gives null from
     * firstOrNull and the cast then throws.
     */
    override fun attachComponents(components: List<IComponent>) {
        (components.firstOrNull { it is IMediaManager } as IMediaManager)
            .run {
                disableReasons = this.videoDisableReasons() as MutableSharedFlow<VideoDisableReason>
                videoMode = this.videoMode()
                freeSwitchState = this.freeSwitchState()
                sessionStarted = this.sessionStarted()
                isOnHold = this.onHold()
                mediaState = this.mediaState()
            }

        (components.firstOrNull { it is ISettingsManager } as ISettingsManager)
            .run {
                multiShareConfig = this.multiShareConfig()
                screenSizeChanged = this.screenSizeChanged()
                meetingSecuritySettings = this.meetingSecuritySettings()
            }

        (components.firstOrNull { it is IE2eeManager } as IE2eeManager)
            .run {
                e2eeState = this.e2eeState()
            }

        (components.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager)
            .run {
                content = this.content()
            }

        (components.firstOrNull { it is IAttendeeManager } as IAttendeeManager)
            .run {
                attendees = this.attendees()
            }
    }

    /**
     * Starts every subscription in the given scope; all of them run until that scope ends.
     */
    override fun observe(scope: CoroutineScope) {
        isOnHold.launchIn(scope) {
            // Only entering hold drops the publisher; leaving hold does nothing here.
            if (it) updatePublisher(false, null, null)
        }
        videoMode.launchIn(scope) {
            // Every emission, including the first, drops the publisher whatever the mode is.
            updatePublisher(false, null, null)
        }
        meetingSecuritySettings.launchIn(scope) {
            if (!it.isScreenShareAllowed) {
                // Passing false sends the stop request with isSecondary null.
                stopCurrentPrimaryScreenShare(false)
            }
        }
        combine(
            content,
            capturer
        ) { curState, capturer ->

            capturer?.let {
                // The old state is kept so it can be stopped after the new one is in place; the
                // identity check skips stopping when createState returned the same object.
                val previous = capturerStates.value
                capturerStates.value = it.createState(isContentActive(curState.state))
                if (previous !== capturerStates.value) previous?.stop()
            }
        }.launchIn(scope)

        socketConnection.listenNodeEvent(NodeMessageFilter("stop-screenshare"))
            .launchIn(scope) {
                updatePublisher(false, null, null)
            }
        // A forced mute of the screen share (an attendee-message node event) drops the publisher.
        socketConnection.listenNodeEvent(NodeMessageFilter("attendee-message"))
            .launchIn(scope) {
                if (it.type == "force-video-muted" && it.screenShare == true) updatePublisher(false, null, null)
            }
        // Starts sharing on the publisher when the remote side becomes attached while a config
        // exists, and again for each new config while it stays attached; distinctUntilChanged
        // keeps repeated attach values from restarting it.
        screenShareState.mapNotNull { it }
            .combine(contentStateFlow.map { it == true }.distinctUntilChanged()) { currentConfig, isRemoteAttached ->
                if (isRemoteAttached) {
                    publisherConnections.value?.startScreenShare(currentConfig)
                }
            }.launchIn(scope)

        captureConfig.resetOnCompletionWithCurrent()
            .launchIn(scope)

        // The capturer's share info feeds captureConfig, so clearing the capturer makes
        // captureConfig null and, through the combine below, screenShareState null.
        capturer.resetOnCompletionWithCurrent()
            .map { it?.shareInfo }
            .emitTo(captureConfig)
            .launchIn(scope)

        screenShareState.resetOnCompletionWithCurrent().launchIn(scope)

        // A new size cancels the previous inner collection, and that size is applied to every
        // capturer the current publisher emits, including one from a later publisher.
        screenSizeChanged.flatMapLatest { size ->
            captureFlow.onEach { screenCapturer ->
                screenCapturer?.changeCaptureFormat(size)
            }
        }.launchIn(scope)

        // A null state maps to false, so losing the state also drops the publisher.
        capturerStates.flatMapLatest { it?.isCapturing ?: flowOf(false) }
            .launchIn(scope) { isCapturing ->
                if (!isCapturing) updatePublisher(false, null, null)
            }

        // Starts each new non-null state; when this collection ends, whichever state is then held
        // is stopped.
        capturerStates.whenNotNull { it.start() }
            .onCompletion { capturerStates.value?.stop() }
            .launchIn(scope)

        // When the session reports started, a publisher is built or kept for the current state,
        // keyed by its stream id; a null state does nothing.
        sessionStarted.whenTrue { capturerStates.value }
            .whenNotNull { state ->
                updatePublisher(true, state, state.streamId)
            }.launchIn(scope)

        combine(captureConfig, videoConfig, multiShareConfig, content, ::mapScreenShareCapturerConfig)
            .emitTo(screenShareState)
            .launchIn(scope)

        // Pushes each new config into the capturer state, but only once both exist.
        combine(capturerStates, screenShareState) { capturerState, config ->
            if (capturerState != null && config != null) {
                capturerState.applyConfig(config)
            }
        }.launchIn(scope)

        // Each emission while FreeSwitch is connected calls connect on the current publisher, so a
        // new publisher or a reconnect triggers connect again.
        combine(
            publisherConnections.resetOnCompletionWithCurrent(),
            freeSwitchState
        ) { currentPublisher, isFreeSwitchConnected ->
            currentPublisher to isFreeSwitchConnected
        }
            .whenNotNull { (publisher, isFreeSwitchConnected) ->
                if (isFreeSwitchConnected) publisher?.connect(scope)
            }.launchIn(scope)

        // A null state drops the publisher, and onChange clears sharerId, so the next session
        // start builds a fresh publisher.
        capturerStates.onEach { state ->
            if (state == null) updatePublisher(false, null, null)
        }.onChange {
            sharerId.value = null
        }.launchIn(scope)

        sipConnections.resetOnCompletionWithCurrent()
            .whenNotNull { it.connect(scope) }
            .launchIn(scope)

        // With E2EE on, each distinct publisher gets a SIP connection from the factory; turning
        // E2EE off or losing the publisher writes null instead.
        e2eeState.flatMapLatest { state ->
            publisherConnections.map { publisher -> publisher?.takeIf { state.isEnabled } }
        }.distinctUntilChanged().emitTransformedTo(sipConnections) { publisher ->
            publisher?.let { rtcConnectionFactory.createSipConnection(it) }
        }.launchIn(scope)
    }

    override fun setCapturer(capturer: Capturer?) {
        this.capturer.value = capturer
    }

    override fun screenShares(): Flow<ActiveSessionRecord> {
        return screenShareFlow
    }

    override fun publishers(): Flow<List<PeerConnectionPublisher>> {
        return publisherFlow
    }

    override fun clearCapturer() {
        capturer.value = null
    }

    /**
     * Creates, keeps or clears the publisher; publisherFlag false always clears it. With true, a
     * sharer different from sharerId (stored a, given b) stores b and builds a new publisher. A
     * null or equal sharer keeps the existing publisher, or builds one if none exists. The factory
     * receives screenShareState itself, so later configs reach it.
     */
    private fun updatePublisher(
        publisherFlag: Boolean,
        capturerState: CapturerState?,
        sharer: String?
    ) {
        val shouldCreatePublisherAgain = sharer != null && sharer != sharerId.value
        publisherConnections.update {
            if (publisherFlag && shouldCreatePublisherAgain) {
                sharerId.value = sharer
                rtcConnectionFactory.createScreenSharePublisher(screenShareState, capturerState)
            } else if (publisherFlag && it == null) {
                rtcConnectionFactory.createScreenSharePublisher(screenShareState, capturerState)
            } else if (publisherFlag) {
                it
            } else {
                null
            }
        }
    }

    /**
     * Returns null until both share info and video config exist; otherwise it builds the config
     * from the source, size and video config.
     */
    private suspend fun mapScreenShareCapturerConfig(
        config: ScreenShareInfo?,
        videoConfig: VideoConfig?,
        settings: SettingsState?,
        content: ContentInfo?
    ): ScreenShareCapturerConfig? {
        if (config == null || videoConfig == null) {
            return null
        }

        // Another participant's active share has to be stopped before this one starts
        val isSecondaryScreenShare = isContentActive(content?.state)
        if (isSecondaryScreenShare
            && content?.isLocal != true
            && config.size.isValid
        ) {
            // isStopSecondary is true unless settings is present with isEnabled false, so null
            // settings also give true.
            stopCurrentPrimaryScreenShare(
                isStopSecondary = !(settings?.isEnabled == false)
            )
        }

        return ScreenShareCapturerConfig(
            source = config.source,
            capSize = config.size,
            videoConfig = videoConfig
        )
    }

    /**
     * Asks the server to stop the share, then suspends until content reports an inactive state;
     * isSecondary is sent as true or null, never false.
     */
    private suspend fun stopCurrentPrimaryScreenShare(isStopSecondary: Boolean) {
        socketConnection.send(
            ScreenShareStopRequest(
                isSecondary = isStopSecondary.takeIf { it }
            )
        )

        content
            .filter { !isContentActive(it.state) }
            .awaitFirst()
            .catch {
                // If waiting for inactive content fails, the publisher is dropped instead of the
                // error propagating.
                updatePublisher(false, null, null)
            }
            .collect()
    }
}
