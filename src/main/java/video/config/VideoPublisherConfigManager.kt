/*
 * Derives the outgoing video publisher configuration (codec, two bitrates, a fixed 300 kbps value
 * and a frame rate) and lowers the bitrates while the link is reported slow. init resolves the
 * codec, quality and publisher handle flows from the feature managers. It must run before startIn,
 * which reads those lateinit flows. startIn counts slow link events from attendee messages and
 * from the Janus publisher handle into slowLinkCount, capped by slowLinkMax, and lets the count
 * drain by one step every 10 seconds. Each change of codec, quality or count rebuilds the config
 * that getConfig exposes.
 */
package video.config

import app.call.media.NetworkManagerConfig
import app.call.participants.ParticipantListener as FeatureManager
import app.janus.event.JanusEventSlowLink
import app.util.changes
import app.util.launchIn as collectIn
import app.util.flowInScope
import janus.event.AttendeeEvent
import janus.socket.NamedEventFilter
import janus.socket.TimedSessionManager
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import janus.socket.SocketConnection
import janus.model.meeting.VideoCodecType
import app.call.config.VideoPublisherConfig
import app.call.media.VideoQuality
import video.IVideoOutManager
import app.network.SettingsManagerApi as ISettingsManager
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.PeerFactory

internal class VideoPublisherConfigManager(
    private val socketConnection: SocketConnection,
    private val peerFactory: PeerFactory,
    private val networkManagerConfig: NetworkManagerConfig
) : NotificationProvider {
    private val logger: AppLogger =
        LoggerFactory.createLogger("VideoPublisherConfigManager", "Outgoing video")
    private lateinit var videoCodec: Flow<VideoCodecType>
    private lateinit var videoQuality: Flow<VideoQuality>
    /**
     * Null while there is no camera connection info; the Janus slow link subscription then
     * switches to an empty flow.
     */
    private lateinit var publisherHandleId: Flow<Long?>
    /**
     * Number of active 100 kbps slow link reductions, kept within 0..slowLinkMax by
     * incrementSlowLink and the decay loop.
     */
    private val slowLinkCount = MutableStateFlow(0)
    /**
     * Upper bound for slowLinkCount. It stays 0 until the first codec and quality arrive, so slow
     * link events before then leave the count at 0.
     */
    private val slowLinkMax = MutableStateFlow(0)
    private val config = MutableStateFlow(VideoPublisherConfig())

    override fun init(list: List<FeatureManager>) {
        // The list must hold an IVideoOutManager and an ISettingsManager; if either is missing,
        // firstOrNull yields null and the cast throws.
        publisherHandleId = (list.firstOrNull { it is IVideoOutManager } as IVideoOutManager).getCameraFlow()
            .map { videoConnectionInfo -> videoConnectionInfo?.handleId }
        // Null quality values are dropped, so the bitrate flows in startIn wait until settings
        // provide a quality.
        videoQuality = (list.firstOrNull { it is ISettingsManager } as ISettingsManager).qualitySetting.filterNotNull()
        // The codec chosen in settings wins over the default one
        videoCodec = combine(
            (list.firstOrNull { it is ISettingsManager } as ISettingsManager).speaker,
            peerFactory.codecFlow
        ) { selected, default -> selected ?: default }
    }

    /**
     * Launches every collector in scopeHandler; cancelling that scope stops slow link tracking and
     * config updates.
     */
    override fun startIn(scopeHandler: CoroutineScope) {
        // Listen for attendee messages
        socketConnection.listenNodeEvent(
            AttendeeEvent.serializer(), NamedEventFilter("attendee-message")
        ).collectIn(scopeHandler) { attendeeEvent ->
            if (attendeeEvent.type == "slowlink") {
                incrementSlowLink()
            }
        }

        // Listen for janus slow link events
        publisherHandleId.flatMapLatest { handleId ->
            handleId?.let { id ->
                socketConnection.listenJanusEvent(JanusEventSlowLink.serializer(), TimedSessionManager(id))
            } ?: emptyFlow()
        }.collectIn(scopeHandler) { incrementSlowLink() }

        // Number of 100 kbps steps between the maximum bitrate and the 300 kbps floor
        combine(
            videoCodec,
            videoQuality
        ) { codec, quality ->
            val maxBitrate = when (quality) {
                // Example: HIGH with a simulcast codec gives (3000000 - 300000) / 100000 = 27
                // allowed steps, while LOW gives (500000 - 300000) / 100000 = 2.
                VideoQuality.DEFAULT, VideoQuality.HIGH -> {
                    if (codec.isSimulcastSupported()) 3000000
                    else 2000000
                }

                VideoQuality.MEDIUM -> {
                    if (codec.isSimulcastSupported()) 1500000
                    else 1000000
                }

                VideoQuality.LOW -> 500000
            }
            (maxBitrate - 300000) / 100000
        }.flowInScope(slowLinkMax).launchIn(scopeHandler)

        // Recover one slow link step after 10 seconds without new slow link events
        slowLinkCount.changes().flatMapLatest { count ->
            if (count > 0) {
                // flatMapLatest cancels this wait when the count changes again, so each new slow
                // link restarts the 10 second timer. The decrement is itself a change and starts
                // the next wait, which drains one step every 10 seconds until 0.
                delay(10000L)
                slowLinkCount.update { value -> max(0, value - 1) }
            }
            emptyFlow<Unit>()
        }.launchIn(scopeHandler)

        // Debug logging
        config.changes().onEach { video ->
            logger.d("VideoPublisher config changed = $video")
        }.launchIn(scopeHandler)

        // Update video config
        combine(
            videoCodec,
            videoQuality,
            slowLinkCount
        ) { codec, videoQuality, slowlinkCount ->
            // Each slow link step lowers both bitrates by 100 kbps, down to 300 kbps
            val BITRATE_MAX = when (videoQuality) {
                VideoQuality.DEFAULT, VideoQuality.HIGH -> {
                    if (codec.isSimulcastSupported()) 3000000
                    else 2000000
                }

                VideoQuality.MEDIUM -> {
                    if (codec.isSimulcastSupported()) 1500000
                    else 1000000
                }

                VideoQuality.LOW -> 500000
            }
            // Example: HIGH with simulcast and 5 slow links gives max 3000000 - 500000 = 2500000
            // and min 2000000 - 500000 = 1500000. LOW with 2 gives max 300000, and min 333333 -
            // 200000 is raised to 300000.
            val BITRATE_MIN = (BITRATE_MAX * 2.0 / 3.0).toInt()
            val BITRATE_STEP = 100000 * slowlinkCount
            // Codecs other than VP8 and H264 use 30 fps.
            val FPS = when (codec) {
                VideoCodecType.VP8 -> networkManagerConfig.fpsVP8
                VideoCodecType.H264 -> networkManagerConfig.fpsH264
                else -> 30
            }

            // Both bitrates are clamped at 300000, which is also passed unchanged as the fourth
            // argument.
            VideoPublisherConfig(
                codec,
                if (BITRATE_MAX - BITRATE_STEP < 300000) 300000 else BITRATE_MAX - BITRATE_STEP,
                if (BITRATE_MIN - BITRATE_STEP < 300000) 300000 else BITRATE_MIN - BITRATE_STEP,
                300000,
                FPS
            )
        }.flowInScope(config).launchIn(scopeHandler)
    }

    private fun incrementSlowLink() {
        // Further events are ignored once the count reaches slowLinkMax. If a quality change
        // lowers the max below the current count, the count is not cut; it only stops rising and
        // decays as usual.
        slowLinkCount.update { count -> min(slowLinkMax.value, count + 1) }
    }

    /**
     * Returns the state flow, which holds the default VideoPublisherConfig until the combine in
     * startIn emits.
     */
    override fun getConfig(): Flow<VideoPublisherConfig> = config
}
