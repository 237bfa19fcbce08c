/*
 * Decides which simulcast layers to request for incoming videos and publishes them as a shared
 * config state. setDependencies takes the settings, participant, page-range, attendee and
 * packet-loss flows from a listener list, and collectFlows must run after it to wire them together
 * in one scope. Quality, video count, largest shown size and grid visibility give a base config.
 * Per-attendee packet-loss counts then scale that base down into configState, and every base
 * change also fires configEvents. Slow-link socket events start one observer job per affected
 * attendee, and in two-person meetings the attendee with the most losses is reported by admin
 * message.
 */
package video.config

import app.analytics.meeting.MeetingAnalyticsManager
import attendee2.AttendeeManager2
import app.janus.event.JanusEventSlowLink
import app.call.participants.ParticipantListener
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.call.media.VideoQuality
import app.annotation.messages.MeetingAdminMessage
import app.call.config.ActiveSpeaker
import app.call.config.CaptureSize
import app.call.config.SimulcastConfigs
import app.call.config.VideoConnectionInfo
import app.call.config.VideoSimulcastConfig
import net.evvotec.logger.LoggerFactory
import attendee.Attendant
import app.network.SettingsManagerApi as SettingsManager
import janus.socket.MeetingNameFilter
import janus.socket.SocketConnection
import app.util.emitTo
import app.util.launchIn
import app.util.resetToCurrentValue
import app.janus.flow.PollController

class VideoSubscriberConfigManager(
    private val socket: SocketConnection
) : VideoConfigManager {
    private val logger = LoggerFactory.createLogger(
        source = "VideoSubscriberConfigManager",
        category = "Incoming video"
    )

    /**
     * A zero width or height means no size cap: createConfig skips the ratio limit until
     * setMaxVideoSize stores a real size.
     */
    private val maxVideoSize = MutableStateFlow(CaptureSize(0, 0))

    /**
     * Current videos as attendee and handle pairs, rebuilt from each participant snapshot; only
     * its size feeds the base config.
     */
    private val videos: MutableStateFlow<List<VideoId>> = MutableStateFlow(emptyList())
    /**
     * The lateinit flows below are set only by setDependencies; reading them in collectFlows
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var videoData: Flow<Collection<VideoConnectionInfo>>
    private lateinit var videoQuality: Flow<VideoQuality>
    private lateinit var isGridVisible: Flow<Boolean>
    private lateinit var videoPacketLossEvent: MutableSharedFlow<ActiveSpeaker>
    private lateinit var attendeeCount: Flow<Int>

    /**
     * Base config before per-attendee scaling; its starting value (2,2) also seeds configState
     * unscaled, until the combine in collectFlows replaces it with scaled values.
     */
    private val qualityConfig: MutableStateFlow<VideoSimulcastConfig> =
        MutableStateFlow(VideoSimulcastConfig(temporal = 2, subStream = 2))
    /**
     * Packet-loss report count per id; each report raises its entry by one, and counts of 3 or
     * more cut that entry's layers deeper.
     */
    internal val attendeeVideoCounts = MutableStateFlow<Map<Long, Int>>(emptyMap())

    /**
     * Observer jobs by attendee id; an entry is replaced only once its job is no longer active.
     */
    private val jobs = mutableMapOf<Long, Job>()

    /**
     * No replay or buffer, so emit waits for current subscribers, and an emission with no
     * subscribers is lost.
     */
    private val configEvents: MutableSharedFlow<Unit> = MutableSharedFlow()

    private val configState: MutableStateFlow<SimulcastConfigs> = MutableStateFlow(
        SimulcastConfigs(
            initialVideoConfig = qualityConfig.value,
            configsById = emptyMap()
        )
    )

    /**
     * Each dependency is the first listener of the matching type; PollController supplies both the
     * participant list and the page range.
     */
    override fun setDependencies(dependencies: List<ParticipantListener>) {
        videoQuality = dependencies.firstOrNull { it is SettingsManager }
            .let { it as SettingsManager }.qualitySetting.filterNotNull()
        videoData = dependencies.firstOrNull { it is PollController }
            .let { it as PollController }.getParticipants()
        isGridVisible = GridVisibleFlow(
            dependencies.firstOrNull { it is PollController }
                .let { it as PollController }.getPageRange()
        )
        attendeeCount = AttendeeCountFlow(
            dependencies.firstOrNull { it is AttendeeManager2 }
                .let { it as AttendeeManager2 }.attendeeSets
        )
        videoPacketLossEvent = dependencies.firstOrNull { it is MeetingAnalyticsManager }
            .let { it as MeetingAnalyticsManager }.videoPacketLossEvent
    }

    override fun collectFlows(scope: CoroutineScope) {
        configState.resetToCurrentValue().launchIn(scope)
        combine(qualityConfig, attendeeVideoCounts, ::toSimulcastConfigs)
            .emitTo(configState)
            .launchIn(scope)
        qualityConfig.resetToCurrentValue()
            .onEach { configEvents.emit(Unit) }
            .launchIn(scope)
        // distinctUntilChanged stops a membership change that keeps the same count from
        // recomputing the base config.
        val videoCount = videos.map { it.size }.distinctUntilChanged()
        combine(videoQuality, videoCount, maxVideoSize, isGridVisible, ::createConfig)
            .emitTo(qualityConfig)
            .launchIn(scope)
        videos.resetToCurrentValue().launchIn(scope)
        // conflate lets a slow downstream skip straight to the newest participant snapshot instead
        // of mapping every stale one.
        videoData.conflate()
            .map { infos -> infos.map { VideoId(it.attendeeId, it.handleId) } }
            .emitTo(videos)
            .launchIn(scope)
        // Only events whose sender handle matches a current video start work; repeats for an
        // attendee whose job is still running are ignored.
        socket.listenJanusEvent(JanusEventSlowLink.serializer(), MeetingNameFilter("slowlink")).launchIn(scope) { event: JanusEventSlowLink ->
            val video = findVideo(videos, event.sender)
            if (video != null) {
                ensureAttendeeJob(video.attendeeId, scope)
            }
        }
        // Example: with counts {5=2}, a report for 5 gives {5=3}, which scales subStream down by
        // two and temporal by one.
        videoPacketLossEvent.launchIn(scope) { event: ActiveSpeaker ->
            attendeeVideoCounts.update { currentMap ->
                (currentMap.toMutableMap()).apply {
                    put(
                        key = event.videoId,
                        value = (get(event.videoId) ?: 0) + 1
                    )
                }
            }
        }
        // Drops counts whose id matches no current video's attendee id, so departed attendees stop
        // affecting configs and admin messages.
        videos.launchIn(scope) { videoList: List<VideoId> ->
            attendeeVideoCounts.value.keys.forEach { attendeeId ->
                if (videoList.none { it.attendeeId == attendeeId }) {
                    attendeeVideoCounts.update { currentMap -> (currentMap.toMutableMap()).apply { remove(attendeeId) } }
                }
            }
        }
        // mapLatest cancels a pending send when counts change while it waits for the attendee
        // count; maxByOrNull picks the first entry with the top count, or null on an empty map.
        attendeeVideoCounts
            .mapLatest { counts -> counts.entries.maxByOrNull { it.value } }
            .launchIn(scope) { entry ->
                sendAdminMessage(entry?.key, entry?.value ?: 0)
            }
    }

    // Lowers both layers of the config by one or two steps depending on the scale
    private fun scaleConfig(
        config: VideoSimulcastConfig,
        scale: Int
    ): VideoSimulcastConfig {
        if (scale == 0) return config
        // Example: (2,2) becomes (1,1) at scale 1 or 2, (1,0) at scale 3 and (0,0) at 4 or more;
        // results never go below zero.
        return VideoSimulcastConfig(
            temporal = (config.getTemporal() - if (scale <= 3) 1 else 2).coerceAtLeast(0),
            subStream = (config.getSubStream() - if (scale <= 2) 1 else 2).coerceAtLeast(0)
        )
    }

    private fun toSimulcastConfigs(
        config: VideoSimulcastConfig,
        counts: Map<Long, Int>
    ): SimulcastConfigs {
        // Attendees without a count get scale 2, one step down on both layers, so base (2,1) gives
        // (1,0).
        return SimulcastConfigs(
            initialVideoConfig = scaleConfig(config, 2),
            configsById = counts.mapValues { scaleConfig(config, it.value) }
        )
    }

    // Picks the stream layers by quality and number of videos, then limits them by the largest shown video size
    private fun createConfig(
        quality: VideoQuality,
        videoCount: Int,
        maxVideoSize: CaptureSize,
        isGridVisible: Boolean
    ): VideoSimulcastConfig {
        var config = when (quality) {
            // Example: HIGH with 5 videos gives (2,1), MEDIUM with 5 gives (1,0), and LOW with 13
            // or more gives (0,0).
            VideoQuality.HIGH, VideoQuality.DEFAULT -> when (videoCount) {
                in 0 until 4 -> VideoSimulcastConfig(temporal = 2, subStream = 2)
                in 4 until 7 -> VideoSimulcastConfig(temporal = 2, subStream = 1)
                in 7 until 13 -> VideoSimulcastConfig(temporal = 1, subStream = 0)
                else -> VideoSimulcastConfig(temporal = 0, subStream = 0)
            }

            VideoQuality.MEDIUM -> when (videoCount) {
                in 0 until 2 -> VideoSimulcastConfig(temporal = 2, subStream = 2)
                in 2 until 4 -> VideoSimulcastConfig(temporal = 2, subStream = 1)
                in 4 until 13 -> VideoSimulcastConfig(temporal = 1, subStream = 0)
                else -> VideoSimulcastConfig(temporal = 0, subStream = 0)
            }

            VideoQuality.LOW -> when (videoCount) {
                in 0 until 2 -> VideoSimulcastConfig(temporal = 2, subStream = 1)
                in 2 until 13 -> VideoSimulcastConfig(temporal = 1, subStream = 0)
                else -> VideoSimulcastConfig(temporal = 0, subStream = 0)
            }
        }
        // A hidden grid, meaning a page range starting below zero, always requests temporal 2 with
        // subStream 0, whatever the quality and count.
        if (!isGridVisible) {
            config = VideoSimulcastConfig(temporal = 2, subStream = 0)
        } else if (config.getSubStream() != 0 && maxVideoSize.width != 0 && maxVideoSize.height != 0) {
            // Compares against the 720x1280 default size; the smaller of the two ratios governs,
            // so the side closest to full size sets the level.
            val ratio = min(
                defaultVideoSize.width.toDouble() / maxVideoSize.width,
                defaultVideoSize.height.toDouble() / maxVideoSize.height
            )
            // Example: a max size of 360x640 gives ratios 2.0 and 2.0, so level 1; 720x1280 gives
            // 1.0, so level 2; 200x300 gives 3.6, so level 0. The level only caps subStream and
            // never raises it.
            val level = if (ratio < 1.3) 2 else if (ratio < 3.0) 1 else 0
            config = config.copy(subStream = min(level, config.getSubStream()))
        }
        logger.v("Config $config [quality=$quality, videoCount=$videoCount, maxVideoSize=$maxVideoSize, isGridVisible=$isGridVisible]")
        return config
    }

    /**
     * Reads the current list once; a null sender handle or no matching handle yields null.
     */
    private suspend fun findVideo(videos: Flow<Collection<VideoId>>, handleId: Long?): VideoId? {
        val list = videos.firstOrNull() ?: return null
        if (handleId == null) return null
        return list.firstOrNull { it.handleId == handleId }
    }

    private suspend fun sendAdminMessage(attendeeId: Long?, type: Int) {
        if (attendeeId == null) return
        // Waits for the first attendee set; the message goes out only when exactly two attendees
        // are present, with the loss count as its code.
        if (attendeeCount.first() == 2) {
            socket.dispatchMessage(
                MeetingAdminMessage(
                    attendeeId = attendeeId,
                    code = type
                )
            )
        }
    }

    override fun getConfigEvents(): Flow<Unit> {
        return configEvents
    }

    override fun getConfigState(): Flow<SimulcastConfigs> {
        return configState
    }

    /**
     * Same shared flow as getConfigEvents, typed so that other code can emit config events into
     * it.
     */
    fun getConfigEventsSink(): MutableSharedFlow<Unit> {
        return configEvents
    }

    override fun setMaxVideoSize(width: Int, height: Int) {
        maxVideoSize.value = CaptureSize(
            width = width,
            height = height
        )
    }

    private fun ensureAttendeeJob(attendeeId: Long, scope: CoroutineScope) {
        // A missing job (null) or a finished or cancelled one (false) gets a fresh launch in the
        // given scope.
        when (jobs[attendeeId]?.isActive) {
            false, null -> {
                jobs[attendeeId] = scope.launch { observeAttendee(attendeeId) }
            }

            true -> Unit
        }
    }

    // One step per attendee and second: reports that come while the step's job waits are dropped.
    private suspend fun observeAttendee(attendeeId: Long) = SlowLinkHandler2(this, attendeeId).run()

    private data class VideoId(val attendeeId: Long, val handleId: Long?)

    private companion object {

        val defaultVideoSize = CaptureSize(width = 720, height = 1280)
    }

    /**
     * Each collector collects upstream afresh and receives the size of every attendee set.
     */
    class AttendeeCountFlow(
        private val upstream: Flow<Collection<Attendant>>
    ) : Flow<Int> {

        override suspend fun collect(collector: FlowCollector<Int>) {
            upstream.collect(
                object : FlowCollector<Collection<Attendant>> {

                    override suspend fun emit(value: Collection<Attendant>) {
                        collector.emit(value.size)
                    }
                }
            )
        }
    }

    /**
     * Emits true whenever the page range starts at zero or above, once per upstream emission.
     */
    class GridVisibleFlow(
        private val upstream: Flow<Pair<Int, Int>>
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(
                object : FlowCollector<Pair<Int, Int>> {

                    override suspend fun emit(value: Pair<Int, Int>) {
                        collector.emit(value.first >= 0)
                    }
                }
            )
        }
    }
}
