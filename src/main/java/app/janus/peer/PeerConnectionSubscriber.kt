/*
 * Drives one receive-only connection to a remote feed through the videoroom plugin over the shared
 * socket. connect attaches the plugin, creates a fresh peer, starts the observers and joins the
 * feed. The server's offer is applied as the remote description, and once that is set the state
 * observer sends a configure and then a start carrying the local answer. Later changes to video,
 * audio, simulcast layers or feed id flow in through the MutableStateFlows and are pushed to the
 * server only after the join has finished and the state reports started. Failures in these steps
 * go to setError, which detaches the plugin and moves the state to ERROR.
 */
package app.janus.peer

import analytics.MediaStat
import app.analytics3.RtcStatsExtractor
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.call.config.Participant
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.call.config.VideoSimulcastConfig
import app.janus.event.JanusEventJSEP
import app.janus.event.JanusEventVideoRoom
import app.janus.signaling.AttachPluginRequest
import app.util.launchIn
import app.util.onChange
import janus.message.Jsep
import app.janus.data.PluginData
import janus.socket.SocketConnection
import janus.socket.sendRequest
import janus.subscriber.ConfigureMessage
import janus.subscriber.JoinRoomMessage
import janus.subscriber.StartRoomMessage
import janus.subscriber.SwitchFeedMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.PeerFactory
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CancellationException

/**
 * Subscriber side of one attendee's feed; initialConfig only seeds the configuration flow, the
 * logger and the starting simulcast layers, and is not kept as a field.
 */
class PeerConnectionSubscriber(
    private val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    private val attendantInfo: Participant,
    private val pluginData: PluginData,
    initialConfig: ConfigurationSubscriberConnection
) : PeerConnectionBase() {

    /**
     * Stats report from the previous getReports call, passed in again alongside the new one so the
     * extractor can compare the two; null until the first report.
     */
    private var statsSnapshot: JsonObject? = null
    override val logger: AppLogger = LoggerFactory.createLogger(
        "PeerConnectionSubscriber",
        buildLogCategory(initialConfig),
        buildLogPrefix(initialConfig)
    )
    /**
     * Taken from the factory once per instance, so it stays the same across fullRestart, which
     * reuses this object.
     */
    private val sessionId = peerFactory.nextConnectionId()
    /**
     * Latest attendee and feed for this connection; setConfiguration replaces it, and the
     * configuration observer reacts when the feed id changes.
     */
    private val configuration = MutableStateFlow(initialConfig)

    // Screen share and camera video start with different simulcast layers
    private val subscriberConfig = MutableStateFlow(
        if (initialConfig.contentType != null) VideoSimulcastConfig(
            2,
            2
        ) else VideoSimulcastConfig(2, 1)
    )
    /**
     * Requested video state; it is read when joining, configuring and answering, and applied to
     * each incoming video track.
     */
    private val videoEnabled = MutableStateFlow(true)
    /**
     * Starts as DISABLED, so the join and the first answer ask for no audio unless an audio setter
     * has changed it before then.
     */
    private val audioStatus = MutableStateFlow(AudioStatus.DISABLED)
    /**
     * Set true only after joinRoom has applied the offer, and reset by cleanupPeerConnection; it
     * keeps configure requests and feed switches from being sent before the join.
     */
    private val started = MutableStateFlow(false)
    /**
     * The info says incoming (isOutgoing false) whatever the content type.
     */
    private val combinedInfo = combine(
        stateFlow,
        configuration,
        videoEnabled,
        peerFlow
    ) { state, config, video, peer ->
        VideoConnectionInfo(
            attendeeId = config.attendeeId,
            feedId = config.feedId,
            isOutgoing = false,
            videoSink = peer?.sinkHolder,
            state = state,
            isEnabled = video,
            handleId = pluginData.handleId
        )
    }

    fun setConfiguration(configuration: ConfigurationSubscriberConnection) {
        this.configuration.value = configuration
    }

    fun setAudioStatus(status: AudioStatus) {
        audioStatus.value = status
    }

    fun setVideoEnabled(enabled: Boolean) {
        videoEnabled.value = enabled
    }

    /** The received audio follows the meeting's speaker mute (screen-share subscribers). */
    fun setAudioMuted(muted: Boolean) {
        audioStatus.value = AudioStatus.Companion.fromMuted(muted)
    }

    /**
     * With end-to-end encryption the attendee's audio is received on this connection (unmuted);
     * without it the connection receives no audio (disabled).
     */
    fun setE2eeEnabled(enabled: Boolean) {
        audioStatus.value = if (enabled) AudioStatus.UNMUTED else AudioStatus.DISABLED
    }

    /**
     * Before the subscriber has started, a new value is only used by the join; after that, each
     * change sends a configure.
     */
    fun setSubscriberConfig(config: VideoSimulcastConfig) {
        subscriberConfig.value = config
    }


    fun getConfiguration() = configuration.value
    fun getConfigId() = configuration.value.attendeeId
    fun getStreamId() = configuration.value.feedId
    fun getRoomStateFlow() = combinedInfo
    val attendeeId: Long get() = configuration.value.attendeeId

    /**
     * Disposes any previous peer first, so peerFlow never still holds the old peer once the new
     * one is set.
     */
    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        cleanupPeerConnection()
        peerFlow.value = peerFactory.createConnection(logger)
    }

    /**
     * A null contentType marks camera video and any other value marks screen share; for example,
     * an opaqueId of abc gives ScreenShare-abc.
     */
    private fun buildLogCategory(config: ConfigurationSubscriberConnection): String =
        "${if (config.contentType == null) "Incoming video" else "ScreenShare"}-${pluginData.opaqueId}"

    private fun buildLogPrefix(config: ConfigurationSubscriberConnection): String =
        "attendeeId:${config.attendeeId} feedId:${config.feedId}"

    /**
     * Called on connect and on each configuration change, so log lines carry the current attendee
     * and feed.
     */
    private fun applyLogContext(config: ConfigurationSubscriberConnection) {
        logger.category = buildLogCategory(config)
        logger.messagePrefix = buildLogPrefix(config)
    }

    private fun launchStateObservers(scope: CoroutineScope) {
        logger.d("launchStateObservers")
        // Each time the remote description becomes set, sends a configure with the current audio,
        // video and layer values, then starts the room with a fresh answer.
        remoteDescriptionFlow.filter { it }.launchIn(scope) {
            handleError {
                configureRoom(null, null, null)
                startRoom(createAnswer())
            }
        }
        // Each change sends a configure that overrides only that field; configureRoom fills in the
        // other fields from the current flows.
        videoEnabled.onChange { _, on -> updateSubscriberConfig(videoOn = on) }.launchIn(scope)
        audioStatus.onChange { _, status -> updateSubscriberConfig(audioUnmuted = status.isUnmuted) }.launchIn(scope)
        // Keeps the logger category and prefix in line with the attendee and feed of the latest
        // configuration, and switches a joined subscriber to a changed feed.
        configuration.onChange { old, config ->
            applyLogContext(config)
            // A switch is sent only after the join has completed and only when the feed id
            // actually changed; a change of attendee alone only updates the log context.
            if (started.value && old != null && old.feedId != config.feedId) switchVideo(config.feedId)
        }.launchIn(scope)
        subscriberConfig.onChange { _, config ->
            updateSubscriberConfig(simulcastConfig = config)
        }.launchIn(scope)
    }

    /**
     * Null arguments fall back to the current flow values, so callers pass just the field that
     * changed; for example, configureRoom(null, false, null) sends the current layers and audio
     * flag with video off. collect suspends until the request's flow completes.
     */
    private suspend fun configureRoom(
        audioUnmuted: Boolean?,
        videoOn: Boolean?,
        simulcastConfig: VideoSimulcastConfig?
    ) {
        logger.d("configureRoom")
        socket.sendRequest<JanusEventVideoRoom>(
            ConfigureMessage(
                pluginData,
                simulcastConfig ?: subscriberConfig.value,
                audioUnmuted ?: audioStatus.value.isUnmuted,
                videoOn ?: videoEnabled.value
            )
        ).collect()
    }

    private suspend fun startRoom(jsep: Jsep) {
        logger.d("startRoom")
        socket.sendRequest<JanusEventVideoRoom>(
            StartRoomMessage(pluginData, attendantInfo, jsep)
        ).collect()
    }

    /**
     * Answers with the current audio and video flags and returns the first local description; an
     * error from observeLocalDescription is rethrown to the caller, where handleError reports it.
     * Throws if no peer exists.
     */
    private suspend fun createAnswer(): Jsep {
        logger.d("createAnswer")
        val peer = peerFlow.value ?: throw IllegalStateException("RtcPeer not found")
        return peer.createAnswer(audioStatus.value.isUnmuted, videoEnabled.value, false)
            .observeLocalDescription { throw it }
            .first()
    }

    /**
     * Does nothing unless joined and started; with forceStart it first sends the configure again,
     * which switchVideo uses after the feed has changed.
     */
    private suspend fun startRoomIfReady(forceStart: Boolean) {
        logger.d("startRoom")
        if (started.value && stateFlow.value.isStarted()) {
            handleError {
                if (forceStart) configureRoom(null, null, null)
                startRoom(createAnswer())
            }
        }
    }

    private fun launchMediaTrackObservers(scope: CoroutineScope) {
        logger.d("launchMediaTrackObservers")
        // Each track the peer receives starts in the state asked for: audio as unmuted, video as
        // enabled, each read when the track arrives.
        peerFlow.flatMapLatest { peer ->
            peer?.stateProvider?.events?.map { peer to it } ?: emptyFlow()
        }.launchIn(scope) { (peer, track) ->
            when (track.type) {
                "audio" -> peer.setTrackEnabledByKind("audio", audioStatus.value.isUnmuted)
                "video" -> peer.setTrackEnabledByKind("video", videoEnabled.value)
            }
        }
    }

    private suspend fun joinRoom() {
        logger.d("joinRoom")
        applyRemoteDescription(
            socket.sendRequest<JanusEventJSEP>(
                JoinRoomMessage(
                    pluginData,
                    attendantInfo,
                    configuration.value.feedId,
                    subscriberConfig.value,
                    audioStatus.value.isUnmuted,
                    videoEnabled.value
                )
            ).map { it.jsep },
            "offer",
            null
        )
            .collect()
        // Set only after the offer has been applied; if an exception is thrown above, it stays
        // false.
        started.value = true
    }

    /**
     * Errors are caught here, so a failed configure sets ERROR instead of ending the observer that
     * called it.
     */
    private suspend fun updateSubscriberConfig(
        audioUnmuted: Boolean? = null,
        videoOn: Boolean? = null,
        simulcastConfig: VideoSimulcastConfig? = null
    ) {
        logger.d("updateSubscriberConfig")
        if (started.value && stateFlow.value.isStarted()) {
            handleError {
                configureRoom(audioUnmuted, videoOn, simulcastConfig)
            }
        }
    }

    private suspend fun switchVideo(feedId: Long) {
        logger.d("switchVideo to $feedId")
        stateFlow.value = RtcPeerState.SWITCHING
        // For each response, startRoomIfReady(true) configures again and sends a new answer; a
        // failed request goes to setError instead.
        socket.sendRequest<JanusEventVideoRoom>(
            SwitchFeedMessage(
                pluginData,
                subscriberConfig.value,
                feedId
            )
        )
            .catch {
                setError(it)
            }.collect {
                startRoomIfReady(true)
            }
    }

    /**
     * Attach and join run inside handleError, so a failure at any step reports an error and skips
     * the steps after it. The observers are launched before joinRoom, so the remote description
     * observer is already listening when the offer is applied.
     */
    override fun CoroutineScope.connect() = launch {
        stateFlow.value = RtcPeerState.CONNECTING
        handleError {
            attachPlugin(
                socket,
                pluginData,
                AttachPluginRequest(pluginData, AttachPluginRequest.AttachData("videoroom"))
            )
            applyLogContext(configuration.value)
            initPeerConnection().let {
                launchObservers {
                    launchPeerObservers(this)
                    launchSocketObservers(this, socket, pluginData)
                    launchMediaTrackObservers(this)
                    launchStateObservers(this)
                }
                joinRoom()
            }

        }
    }

    // Runs the block and reports any failure through setError
    private suspend fun handleError(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            setError(e)
        }
    }

    /**
     * Cancellation is not reported as an error; for any other error the plugin is detached, the
     * error emitted, and the state set to ERROR last.
     */
    private suspend fun setError(it: Throwable) {
        if (it is CancellationException) return
        detachPlugin(socket, pluginData)
        errorFlow.emit(it)
        stateFlow.value = RtcPeerState.ERROR
    }

    /**
     * Returns at most one inbound video stat, or an empty list when no stats report is available.
     * Each call replaces the snapshot, so the extractor gets this report and the one from the
     * previous call; on the first call, the earlier report is null.
     */
    override suspend fun getReports(): List<MediaStat> = mutableListOf<MediaStat>().also { list ->
        val sent = statsSnapshot
        val report = getStatsJson()
        statsSnapshot = report

        report?.let {
            RtcStatsExtractor.createInboundVideoStats(
                it,
                sent,
                sessionId,
                getConfigId(),
                subscriberConfig.value,
                configuration.value.contentType != null,
                configuration.value.feedId
            )
        }?.let {
            list.add(it)
        }
    }

    /**
     * Resetting started first keeps configure requests and feed switches from being sent while no
     * peer exists.
     */
    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        started.value = false
        peerFlow.value?.dispose()
        peerFlow.value = null
    }

    /**
     * The given state is set first, and the observers are cancelled before detaching and
     * disposing, so none of them react to the teardown.
     */
    override fun CoroutineScope.disconnect(state: RtcPeerState) = launch {
        stateFlow.value = state
        cancelObservers()
        detachPlugin(socket, pluginData)
        cleanupPeerConnection()
    }

    /**
     * join waits for the teardown to finish while the state stays CONNECTING, and failures inside
     * runCatching do not prevent connect from running with the same sessionId.
     */
    override fun CoroutineScope.fullRestart(delayMillis: Long) = launch {
        runCatching {
            delay(delayMillis)
            disconnect(RtcPeerState.CONNECTING).join()
        }
        connect()
    }

    /**
     * Sends the IceRestart marker through sendCommand in a new coroutine of the given scope.
     */
    override fun iceRestart(scope: CoroutineScope) = scope.launch {
        this@PeerConnectionSubscriber.sendCommand(Marker.IceRestart)
    }

}
