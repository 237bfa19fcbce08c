/*
 * Builds the outgoing video publisher configuration (codec, three bitrate tiers and fps) from the
 * chosen codec, the quality setting, the uplink limit mode and a running count of slow-link
 * events. init must run before startIn, because startIn reads the lateinit flows that init wires
 * from the video-out, settings and network components. startIn counts slow-link signals, caps that
 * count at slowLinkLimit, takes one step back off the count every ten seconds, and writes each
 * recomputed config into configState, which getConfigFlow exposes.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import net.evvotec.anymeeting.janus.data.datasource.network.socket.JanusEventFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.peer.VideoPublisherConfig
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import net.evvotec.anymeeting.janus.features.IComponent
import net.evvotec.anymeeting.janus.features.media.video.IVideoOutManager
import net.evvotec.anymeeting.janus.features.settings.IMeetingNetworkManager
import net.evvotec.anymeeting.janus.features.settings.ISettingsManager
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class VideoPublisherConfigManager(
    private val socketConnection: SocketConnection,
    private val codecStateProvider: CodecStateProvider,
    private val codecLimits: FeatureSettings,
) : VideoConfigManager {

    private val logger = LoggerFactory.createLogger(
        TAG, "Outgoing video"
    )

    private lateinit var videoQuality: Flow<VideoQuality>
    private lateinit var videoCodec: Flow<VideoCodecType>
    private lateinit var publisherHandleId: Flow<Long?>
    private lateinit var upLinkLimitMode: Flow<BandwidthLimitMode>

    /**
     * Number of 100 kbps steps currently taken off the high and medium tiers, kept between 0 and
     * slowLinkLimit by incrementSlowLink and the timed decrement in startIn.
     */
    private val slowLinkCount = MutableStateFlow(0)
    /**
     * Most steps allowed before the high tier would fall below 300 kbps, for example (3,000,000 -
     * 300,000) / 100,000 = 27 for simulcast HIGH.
     */
    private val slowLinkLimit = MutableStateFlow(0)

    private val configState = MutableStateFlow(
        VideoPublisherConfig()
    )

    /**
     * The min clamp leaves the count unchanged once it reaches the limit, and while slowLinkLimit
     * is still 0 the count stays 0.
     */
    private fun incrementSlowLink() {
        slowLinkCount.update { prev ->
            min(slowLinkLimit.value, prev + 1)
        }
    }

    private fun createConfig(
        type: VideoCodecType,
        quality: VideoQuality,
        slowLinkLimit: Int,
        upLinkLimitMode: BandwidthLimitMode,
    ): VideoPublisherConfig {
        // VP8 and H264 take their fps from codecLimits, and any other codec gets 30.
        val fps: Int = when (type) {
            VideoCodecType.VP8 -> codecLimits.getVp8Limit()
            VideoCodecType.H264 -> codecLimits.getH264Limit()
            else -> 30
        }
        // When the mode forbids video, all three tiers are pinned at 100 kbps, ignoring quality
        // and slow-link steps.
        if (upLinkLimitMode.forbidVideos()) {
            return VideoPublisherConfig(
                codec = type,
                highBitrate = 100_000,
                lowBitrate = 100_000,
                medBitrate = 100_000,
                fps = fps
            )
        }
        val resolveBitrate = resolveBitrate(type, quality)

        // Each step subtracts 100 kbps from the high and medium tiers, with a 300 kbps floor, for
        // example simulcast HIGH with 5 steps gives high 3,000,000 - 500,000 = 2,500,000 and
        // medium 2,000,000 - 500,000 = 1,500,000.
        return VideoPublisherConfig(
            codec = type,
            highBitrate = (resolveBitrate - slowLinkLimit * DELTA_STEP_BPS).let {
                if (it < 300_000) 300_000 else it
            },
            medBitrate = ((resolveBitrate * 2.0 / 3).toInt() - slowLinkLimit * DELTA_STEP_BPS).let {
                if (it < 300_000) 300_000 else it
            },
            lowBitrate = 300_000,
            fps = fps,
        )
    }

    private fun resolveBitrate(
        type: VideoCodecType,
        quality: VideoQuality
    ): Int {
        // Simulcast-capable codecs get higher bases for HIGH, DEFAULT and MEDIUM, while LOW is 500
        // kbps either way.
        val isSimulcast = type.isSimulcastSupported()
        return when (quality) {
            VideoQuality.HIGH,
            VideoQuality.DEFAULT -> if (isSimulcast) 3_000_000 else 2_000_000
            VideoQuality.MEDIUM -> if (isSimulcast) 1_500_000 else 1_000_000
            VideoQuality.LOW -> 500_000
        }
    }

    override fun init(features: List<IComponent>) {
        // If the list holds no IVideoOutManager, firstOrNull returns null and the cast to a
        // non-null type throws, and the same holds for the settings and network lookups below.
        val videoOutFeature: IVideoOutManager = features.firstOrNull { it is IVideoOutManager } as IVideoOutManager
        publisherHandleId = videoOutFeature.observePublisherHandle().map { it?.handleId }
        val settingsFeature: ISettingsManager = features.firstOrNull { it is ISettingsManager } as ISettingsManager
        videoQuality = settingsFeature.observeVideoQuality()
        val networkFeature: IMeetingNetworkManager = features.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager
        upLinkLimitMode = networkFeature.observeUpLinkLimitMode()
        // A non-null codec chosen by the user wins, otherwise the app-level codec state is used.
        videoCodec = combine(
            settingsFeature.observeVideoCodec(),
            codecStateProvider.observeCodecState()
        ) { userCodec, appCodec ->
            userCodec ?: appCodec
        }
    }

    override fun startIn(scope: CoroutineScope) {
        socketConnection
            .listenNodeEvent(NodeMessageFilter("attendee-message"))
            .launchIn(scope) {
                // Only node messages of type "slowlink" count as slow-link events.
                if (it.type == "slowlink") {
                    incrementSlowLink()
                }
            }

        // flatMapLatest drops the old subscription whenever the handle changes, and a null handle
        // means nothing is listened to, while every event that passes the handle filter counts as
        // one slow-link event.
        publisherHandleId.flatMapLatest {
            if (it != null) {
                socketConnection.listenJanusEvent(
                    JanusEventFilter(it)
                )
            } else emptyFlow()
        }.launchIn(scope) {
            incrementSlowLink()
        }

        // The cap is recomputed whenever codec or quality changes, and a count already above a
        // lowered cap is not cut here, only by the timed decrement.
        combine(
            videoCodec, videoQuality
        ) { type, quality ->
            (resolveBitrate(type, quality) - 300_000) / DELTA_STEP_BPS
        }.emitTo(slowLinkLimit)
            .launchIn(scope)

        // Each slow-link event lowers the bitrate by one step; one step is recovered every 10 seconds
        slowLinkCount
            .resetOnCompletionWithCurrent()
            .flatMapLatest {
                // flatMapLatest restarts the timer on every count change, so a new event pushes
                // the next recovery back by a full ten seconds, and each decrement emits a new
                // count that starts the next wait until the count reaches zero.
                if (it > 0) {
                    flow {
                        delay(10.seconds.inWholeMilliseconds)
                        slowLinkCount.update { count ->
                            max(0, count - 1)
                        }
                    }
                } else {
                    emptyFlow()
                }
            }.launchIn(scope)

        configState.resetOnCompletionWithCurrent().onEach {
            logger.d("VideoPublisher config changed = $it")
        }.launchIn(scope)

        // Any change in the four inputs rebuilds the config, and combine emits nothing until each
        // input has emitted at least once.
        combine(
            videoCodec,
            videoQuality,
            slowLinkCount,
            upLinkLimitMode
        ) { codec, quality, slowLinkCount, mode ->
            createConfig(codec, quality, slowLinkCount, mode)
        }.emitTo(configState)
            .launchIn(scope)
    }

    override fun getConfigFlow(): Flow<VideoPublisherConfig> {
        return configState
    }

    private companion object {
        private const val TAG = "VideoPublisherConfigManager"
        private const val DELTA_STEP_BPS = 100_000
    }
}
