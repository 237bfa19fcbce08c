/*
 * Turns WebRTC-style stats reports, held as JSON, into per-direction audio and video media stats
 * records, and merges successive records into per-interval deltas. A report is a JSON object with
 * a report-level "timestampUs" and a "statsMap" object of entries. Each entry has top-level
 * "type", "id" and "timestampUs", with its values under "members". Filter lambdas built from the
 * type checks pick entries by media kind and type. The create methods read counters from the first
 * matching entry, and derive bitrate, loss percentages, frame rates and round-trip figures by
 * summing entries or comparing them against the optional previous report. mergeStats later pairs
 * each record with the previous record of the same class and peer and replaces its counters with
 * clamped differences.
 */
package app.analytics3

import analytics.MediaStats
import analytics.MediaStatsAudioIn
import analytics.MediaStatsAudioOut
import analytics.MediaStats2 as MediaStatsDelta
import analytics.MediaStatsVideoIn
import analytics.MediaStatsVideoOut
import app.call.config.VideoSimulcastConfig
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Holds no mutable state; its only fields are the filter lambdas at the end, so methods can be
 * called in any order.
 */
internal object RtcStatsExtractor {
    
    // ==================== Type checks ====================
    
    @JvmStatic
    fun isAudio(stats: JsonElement?): Boolean = getStringStat(getMemberStat(stats, "kind"), "") == "audio"
    
    @JvmStatic
    fun isVideo(stats: JsonElement?): Boolean = getStringStat(getMemberStat(stats, "kind"), "") == "video"
    
    /**
     * The entry type is read from the entry itself, while the media kind in isAudio and isVideo is
     * read under "members", so an entry needs both to pass the combined filters.
     */
    @JvmStatic
    fun isInboundRtp(stats: JsonElement?): Boolean = getType(stats) == "inbound-rtp"
    
    @JvmStatic
    fun isOutboundRtp(stats: JsonElement?): Boolean = getType(stats) == "outbound-rtp"
    
    @JvmStatic
    fun isRemoteInboundRtp(stats: JsonElement?): Boolean = getType(stats) == "remote-inbound-rtp"
    
    @JvmStatic
    fun isActiveTrack(stats: JsonElement?): Boolean {
        // An entry counts as active only when its type is "track" and members.ended is not true; a
        // missing or non-boolean ended counts as not ended.
        if (getType(stats) != "track") return false
        val ended = (getMemberStat(stats, "ended") as? JsonPrimitive)?.booleanOrNull ?: false
        return !ended
    }
    
    // ==================== Audio stats ====================
    
    fun createInboundAudioStats(
        statsMap: JsonObject?,
        previousStatsMap: JsonObject?,
        peerId: String
    ): MediaStatsAudioIn? {
        // Returns null when the report is null or has no audio inbound-rtp entry; the track entry
        // may be absent, and then the jitter buffer figures read as 0.
        val audioStats = findStat(statsMap, AUDIO_INBOUND_RTP_SELECTOR) ?: return null
        val trackStats = findStat(statsMap, AUDIO_TRACK_FILTER)
        
        // jitterBufferDelay is a total in seconds; it is turned into milliseconds and divided by
        // the emitted count, e.g. 12.0 s over 4800 emitted gives 12000 / 4800 = 2 (integer
        // division), and a zero count gives 0 instead of dividing.
        val jitterEmitted = getDoubleStat(trackStats?.let { getMemberStat(it, "jitterBufferEmittedCount") }, 0.0).toLong()
        val jitterDelayMs = (getDoubleStat(trackStats?.let { getMemberStat(it, "jitterBufferDelay") }, 0.0) * 1000).toLong()
        val jitterBufferDelay = if (jitterEmitted > 0) (jitterDelayMs / jitterEmitted).toInt() else 0
        // Bitrate sums bytesReceived over every audio inbound-rtp entry in both reports, not only
        // the entry chosen above.
        val bitrate = calculateBitrate(statsMap, previousStatsMap, "bytesReceived", AUDIO_INBOUND_RTP_FILTER)
        
        // statsMap cannot be null here because findStat already found an entry in it, so the elvis
        // only narrows the type.
        return MediaStatsAudioIn(
            getCodecName(statsMap, audioStats),
            bitrate,
            getDoubleStat(getMemberStat(audioStats, "jitter"), 0.0),
            jitterBufferDelay,
            "audio",
            "inbound",
            getLongStat(getMemberStat(audioStats, "packetsReceived")),
            getDoubleStat(getMemberStat(audioStats, "bytesReceived"), 0.0).toLong(),
            getIntStat(getMemberStat(audioStats, "packetsLost")),
            statsMap ?: return null,
            previousStatsMap,
            peerId
        )
    }
    
    fun createOutboundAudioStats(
        statsMap: JsonObject?,
        previousStatsMap: JsonObject?,
        peerId: String
    ): MediaStatsAudioOut? {
        // The first audio outbound-rtp entry supplies the counters; without one the method returns
        // null.
        val audioStats = findStat(statsMap, AUDIO_OUTBOUND_RTP_PICKER) ?: return null
        
        val bitrate = calculateBitrate(statsMap, previousStatsMap, "bytesSent", AUDIO_OUTBOUND_RTP_FILTER)
        // Remote-inbound entries are summed for the current report and, when present, for the
        // previous one, so loss can be compared between reports.
        val fractionStats = buildFractionStats(statsMap, AUDIO_REMOTE_INBOUND_SELECTOR)
        val previousAudioStats = previousStatsMap?.let { findStat(it, AUDIO_OUTBOUND_RTP_SELECTOR) }
        val prevFractionStats = previousStatsMap?.let { buildFractionStats(it, AUDIO_REMOTE_INBOUND_FILTER) }
        
        // Without a previous report both subtracted values read 0, so the "delta" is the
        // cumulative total since the stream began.
        val packetsSent = getLongStat(getMemberStat(audioStats, "packetsSent")) -
            getLongStat(previousAudioStats?.let { getMemberStat(it, "packetsSent") })
        val packetsLost = getIntStatFromMap(fractionStats, "packetsLost") -
            getIntStatFromMap(prevFractionStats, "packetsLost")
        // Example: 5 packets lost over 200 sent gives 500.0 / 200 = 2.5, truncated to 2; zero or
        // negative deltas give 0.
        val lostPercent = if (packetsLost <= 0 || packetsSent <= 0L) 0 else (packetsLost * 100.0 / packetsSent).toInt()
        
        // The fractionLost, rtt and packetsLost arguments come from the current report's
        // remote-inbound sums, while only lostPercent uses the deltas between the two reports.
        return MediaStatsAudioOut(
            getCodecName(statsMap, audioStats),
            0,
            bitrate,
            getIntStatFromMap(fractionStats, "fractionLost"),
            getIntStatFromMap(fractionStats, "rttDelay"),
            getIntStatFromMap(fractionStats, "rttDelayAvg"),
            getDoubleStat(getMemberStat(audioStats, "retransmittedPacketsSent"), 0.0).toLong(),
            "audio",
            "outbound",
            getLongStat(getMemberStat(audioStats, "packetsSent")),
            getDoubleStat(getMemberStat(audioStats, "bytesSent"), 0.0).toLong(),
            getIntStatFromMap(fractionStats, "packetsLost"),
            statsMap ?: return null,
            previousStatsMap,
            peerId,
            lostPercent
        )
    }
    
    // ==================== Video stats ====================
    
    fun createInboundVideoStats(
        statsMap: JsonObject?,
        previousStatsMap: JsonObject?,
        peerId: String,
        receiveSlot: Long,
        simulcast: VideoSimulcastConfig,
        isScreenCapture: Boolean,
        userId: Long
    ): MediaStatsVideoIn? {
        // Returns null without a video inbound-rtp entry; the track entry is optional.
        val videoStats = findStat(statsMap, VIDEO_INBOUND_RTP_PICKER) ?: return null
        val trackStats = findStat(statsMap, VIDEO_TRACK_FILTER)
        
        val bitrate = calculateBitrate(statsMap, previousStatsMap, "bytesReceived", VIDEO_INBOUND_RTP_FILTER)
        // Frame rate is a lifetime average, framesDecoded divided by totalFramesDuration in
        // seconds, e.g. 3000 / 120.0 = 25; no track entry or zero duration gives 0.
        val duration = getDoubleStat(trackStats?.let { getMemberStat(it, "totalFramesDuration") }, 0.0)
        val frameRate = if (duration > 0.0) (getLongStat(trackStats?.let { getMemberStat(it, "framesDecoded") }) / duration).toInt() else 0
        
        // This predicate matches the same entries as the one used for videoStats, so
        // currentVideoStats is the same first match.
        val currentVideoStats = findStat(statsMap, VIDEO_INBOUND_RTP_SELECTOR)
        val previousVideoStats = previousStatsMap?.let { findStat(it, VIDEO_INBOUND_RTP_SELECTOR) }
        // Loss percent needs the entry in both reports. The Int loss delta times 100 is divided by
        // the Long packet delta using integer division, e.g. 3 lost over 150 received gives 300 /
        // 150 = 2.
        val lostPercent = if (currentVideoStats != null && previousVideoStats != null) {
            val packetsDiff = getLongStat(getMemberStat(currentVideoStats, "packetsReceived")) -
                getLongStat(getMemberStat(previousVideoStats, "packetsReceived"))
            val lostDiff = getIntStat(getMemberStat(currentVideoStats, "packetsLost")) -
                getIntStat(getMemberStat(previousVideoStats, "packetsLost"))
            if (lostDiff > 0 && packetsDiff > 0) (lostDiff * 100 / packetsDiff).toInt() else 0
        } else {
            0
        }
        
        // Four strings are passed: sub-stream, temporal, sub-stream, temporal, each turned to text
        // with toString.
        val paused = listOf(
            simulcast.getSubStream(),
            simulcast.getTemporal(),
            simulcast.getSubStream(),
            simulcast.getTemporal()
        ).map { it.toString() }
        
        return MediaStatsVideoIn(
            getCodecName(statsMap, videoStats),
            receiveSlot,
            bitrate,
            frameRate,
            getLongStat(trackStats?.let { getMemberStat(it, "frameWidth") }),
            getLongStat(trackStats?.let { getMemberStat(it, "frameHeight") }),
            paused,
            getLongStat(getMemberStat(videoStats, "firCount")),
            getLongStat(getMemberStat(videoStats, "pliCount")),
            getLongStat(getMemberStat(videoStats, "nackCount")),
            "",
            "video",
            "inbound",
            isScreenCapture,
            getLongStat(getMemberStat(videoStats, "packetsReceived")),
            getDoubleStat(getMemberStat(videoStats, "bytesReceived"), 0.0).toLong(),
            getIntStat(getMemberStat(videoStats, "packetsLost")),
            statsMap ?: return null,
            previousStatsMap,
            peerId,
            lostPercent,
            userId,
            simulcast
        )
    }
    
    fun createOutboundVideoStats(
        stats: JsonObject,
        previousStatsMap: JsonObject?,
        peerId: String,
        maxBitrate: Int,
        isScreenCapture: Boolean
    ): MediaStatsVideoOut? {
        // Returns null without a video outbound-rtp entry; the current and previous track entries
        // may each be absent.
        val outboundRtp = findStat(stats, VIDEO_OUTBOUND_RTP_SELECTOR) ?: return null
        val track = findStat(stats, VIDEO_TRACK_PICKER)
        val previousTrack = previousStatsMap?.let { findStat(it, VIDEO_TRACK_SELECTOR) }
        
        val framesEncoded = getDoubleStat(getMemberStat(outboundRtp, "framesEncoded"), 0.0).toLong()
        // Average QP uses integer division, e.g. qpSum 2600.0 over 100 encoded frames gives 26;
        // zero encoded frames gives 0.
        val avgQP = if (framesEncoded > 0L) getDoubleStat(getMemberStat(outboundRtp, "qpSum"), 0.0).toLong() / framesEncoded else 0L
        val bitrate = calculateBitrate(stats, previousStatsMap, "bytesSent", VIDEO_OUTBOUND_RTP_FILTER)
        val fractionStats = buildFractionStats(stats, VIDEO_REMOTE_INBOUND_FILTER)
        
        // Entry timestamps are microseconds cut to whole seconds, so tracks less than a second
        // apart give tsDiff 0 and a framerate of 0. With no previous track, its timestamp and
        // framesSent read 0.
        val tsDiff = (getTimestampUs(track) - getTimestampUs(previousTrack)) / 1_000_000L
        val framesDiff = getLongStat(track?.let { getMemberStat(it, "framesSent") }) -
            getLongStat(previousTrack?.let { getMemberStat(it, "framesSent") })
        // Example: 60 frames sent over 2 s gives 30.
        val framerate = if (tsDiff > 0L) (framesDiff / tsDiff).toInt() else 0
        
        // maxBitrate is integer-divided by 1000, e.g. 1_500_000 becomes 1500; simulcastFlag is
        // false when the key is absent from fractionStats.
        return MediaStatsVideoOut(
            getCodecName(stats, outboundRtp),
            bitrate,
            maxBitrate / 1000,
            framerate,
            getLongStat(track?.let { getMemberStat(it, "frameWidth") }),
            getLongStat(track?.let { getMemberStat(it, "frameHeight") }),
            fractionStats["simulcastFlag"] as? Boolean ?: false,
            avgQP,
            getLongStat(getMemberStat(outboundRtp, "firCount")),
            getLongStat(getMemberStat(outboundRtp, "pliCount")),
            getLongStat(getMemberStat(outboundRtp, "nackCount")),
            getIntStatFromMap(fractionStats, "fractionLost"),
            getStringStat(getMemberStat(outboundRtp, "qualityLimitationReason"), "none"),
            getIntStatFromMap(fractionStats, "rttDelay"),
            getIntStatFromMap(fractionStats, "rttDelayAvg"),
            "video",
            "outbound",
            getLongStat(getMemberStat(outboundRtp, "packetsSent")),
            getDoubleStat(getMemberStat(outboundRtp, "bytesSent"), 0.0).toLong(),
            getIntStatFromMap(fractionStats, "packetsLost"),
            stats,
            previousStatsMap,
            peerId,
            isScreenCapture
        )
    }
    
    // ==================== Stats merging ====================
    
    fun mergeStats(previous: MediaStats?, currentStats: MediaStats): MediaStats {
        // With no previous record, only the filtered current items are returned, with their
        // counters unchanged.
        if (previous == null) return filterReportEntries(currentStats)
        
        // A previous item pairs only with a new item that has the same peerId and exact runtime
        // class, so audio-in is never diffed against audio-out. The cast holds because the new
        // item passed filterReportEntries. With no match, the new item passes through unchanged.
        val mergedItems = filterReportEntries(currentStats).items.map { newItem ->
            val prevItem = previous.items.firstOrNull {
                it.peerId == newItem.peerId && it::class == newItem::class
            } as MediaStatsDelta? ?: return@map newItem
            
            // Only packets, bytes and packetsLost become deltas, e.g. 1200 now and 1000 before
            // give 200, while a counter that fell from 1000 to 50 gives 0.
            when (newItem) {
                is MediaStatsAudioIn -> newItem.copy(
                    packets = newItem.packets.diff(prevItem.packets),
                    bytes = newItem.bytes.diff(prevItem.bytes),
                    packetsLost = newItem.packetsLost.diff(prevItem.packetsLost)
                )
                is MediaStatsAudioOut -> newItem.copy(
                    packets = newItem.packets.diff(prevItem.packets),
                    bytes = newItem.bytes.diff(prevItem.bytes),
                    packetsLost = newItem.packetsLost.diff(prevItem.packetsLost)
                )
                is MediaStatsVideoOut -> newItem.copy(
                    packets = newItem.packets.diff(prevItem.packets),
                    bytes = newItem.bytes.diff(prevItem.bytes),
                    packetsLost = newItem.packetsLost.diff(prevItem.packetsLost)
                )
                is MediaStatsVideoIn -> newItem.copy(
                    packets = newItem.packets.diff(prevItem.packets),
                    bytes = newItem.bytes.diff(prevItem.bytes),
                    packetsLost = newItem.packetsLost.diff(prevItem.packetsLost)
                )
                else -> newItem
            }
        }
        
        // All other fields of currentStats are kept, and previous items with no current
        // counterpart are dropped.
        return currentStats.copy(items = mergedItems)
    }
    
    // ==================== JSON Helpers ====================
    
    private fun getType(stats: JsonElement?): String = getStringStat(getStatField(stats, "type"), "")
    
    @JvmStatic
    fun getId(stats: JsonElement?): String = getStringStat(getStatField(stats, "id"), "")
    
    /**
     * A null or non-object element yields null, which every getter turns into its default.
     */
    private fun getStatField(stats: JsonElement?, field: String): JsonElement? {
        return stats.asStatsMap()?.get(field)
    }
    
    private fun getMemberStat(stats: JsonElement?, member: String): JsonElement? {
        val members = getStatField(stats, "members") as? JsonObject ?: return null
        return members[member]
    }
    
    private fun JsonElement?.asStatsMap(): JsonObject? {
        return this as? JsonObject
    }
    
    /**
     * Falls back to default when the value is missing, is not a primitive, or does not parse as a
     * number.
     */
    private fun getDoubleStat(stats: JsonElement?, default: Double): Double {
        return (stats as? JsonPrimitive)?.doubleOrNull ?: default
    }
    
    /**
     * A fractional value such as 2.5 does not parse as a Long and reads as 0, which is why byte
     * counts elsewhere are read as doubles and then converted.
     */
    private fun getLongStat(stats: JsonElement?): Long {
        return (stats as? JsonPrimitive)?.longOrNull ?: 0L
    }
    
    private fun getIntStat(stats: JsonElement?): Int {
        return (stats as? JsonPrimitive)?.intOrNull ?: 0
    }
    
    /**
     * JsonNull is itself a JsonPrimitive, so it is checked separately to return the default;
     * numbers and booleans come back as their text.
     */
    private fun getStringStat(stats: JsonElement?, default: String): String {
        val primitive = stats as? JsonPrimitive ?: return default
        return (if (primitive is JsonNull) null else primitive.content) ?: default
    }
    
    /**
     * Reads timestampUs from the object itself, whether a whole report or one entry, not from its
     * members.
     */
    private fun getTimestampUs(stats: JsonElement?): Long {
        return getDoubleStat(getStatField(stats, "timestampUs"), 0.0).toLong()
    }
    
    /**
     * Only Int values are returned, so the Boolean simulcastFlag reads as 0 here and is read
     * separately instead.
     */
    private fun getIntStatFromMap(map: Map<String, Any>?, key: String): Int {
        return (map?.get(key) as? Int) ?: 0
    }
    
    // Entries of a report live under its "statsMap" object
    private fun findStat(statsMap: JsonObject?, filter: (JsonElement) -> Boolean): JsonElement? {
        // Takes the first match in the entry object's iteration order; null when there is no
        // report, no statsMap or no match.
        return (getStatField(statsMap, "statsMap") as? JsonObject)?.values?.firstOrNull(filter)
    }
    
    /**
     * Returns an empty list when the report or its entries are missing, so sums over it become 0.
     */
    private fun filterStats(statsMap: JsonObject?, filter: (JsonElement) -> Boolean): List<JsonElement> {
        return (getStatField(statsMap, "statsMap") as? JsonObject)?.values?.filter(filter) ?: emptyList()
    }
    
    private fun getCodecName(statsMap: JsonObject?, stats: JsonElement): String {
        val codecId = getStringStat(getMemberStat(stats, "codecId"), "")
        // Stopping on an empty codecId keeps it from matching entries whose id is missing, because
        // getId also returns "" for those.
        if (codecId.isEmpty()) return ""
        
        // The codecId member points at another entry's top-level id; its mimeType loses the media
        // prefix, e.g. "audio/opus" becomes "opus".
        val codec = findStat(statsMap) { getId(it) == codecId }
        return getStringStat(codec?.let { getMemberStat(it, "mimeType") }, "")
            .replace("audio/", "")
            .replace("video/", "")
    }
    
    private fun calculateBitrate(
        newMap: JsonObject?,
        prevMap: JsonObject?,
        statField: String,
        filter: (JsonElement) -> Boolean
    ): Int {
        // With no previous report the bitrate is 0.
        if (prevMap == null) return 0
        
        val newBytes = filterStats(newMap, filter).sumOf { getDoubleStat(getMemberStat(it, statField), 0.0).toLong() }
        val prevBytes = filterStats(prevMap, filter).sumOf { getDoubleStat(getMemberStat(it, statField), 0.0).toLong() }
        // Report-level timestamps are converted from microseconds to milliseconds.
        val durationMs = (getTimestampUs(newMap) - getTimestampUs(prevMap)) / 1000L
        
        // Bytes times 8 divided by milliseconds gives kilobits per second, e.g. 250_000 extra
        // bytes over 2_000 ms give 1000. Equal timestamps give 0.
        return if (durationMs == 0L) 0 else ((newBytes - prevBytes) * 8.0 / durationMs).roundToInt()
    }
    
    private fun buildFractionStats(
        statsMap: JsonObject?,
        filter: (JsonElement) -> Boolean
    ): Map<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            val items = filterStats(statsMap, filter)
            
            // simulcastFlag is added only when the first entry's kind is video, so audio maps lack
            // the key; it is true when more than one entry matched.
            if (items.firstOrNull()?.let { getStringStat(getMemberStat(it, "kind"), "") } == "video") {
                put("simulcastFlag", items.size > 1)
            }
            
            // fractionLost is summed as doubles and truncated once; packetsLost is summed as ints.
            put("fractionLost", items.sumOf { getDoubleStat(getMemberStat(it, "fractionLost"), 0.0) }.toInt())
            put("packetsLost", items.sumOf { getIntStat(getMemberStat(it, "packetsLost")) })
            // 500 times a round-trip time in seconds gives half the round trip in milliseconds,
            // truncated per entry, e.g. 0.08 s gives 40.
            put("rttDelay", items.sumOf { (500 * getDoubleStat(getMemberStat(it, "roundTripTime"), 0.0)).toInt() })
            // The total round-trip time is divided by its measurement count, which defaults to 1.0
            // when absent, e.g. 2.0 s over 25 measurements gives 1000 / 25 = 40.
            put("rttDelayAvg", items.sumOf {
                (500 * getDoubleStat(getMemberStat(it, "totalRoundTripTime"), 0.0) /
                    getDoubleStat(getMemberStat(it, "roundTripTimeMeasurements"), 1.0)).toInt()
            })
        }
    }
    
    // Difference between counters, clamped at zero
    private fun Long.diff(other: Long): Long = if (this - other < 0) 0L else this - other
    /**
     * Example: 7.diff(3) is 4 and 3.diff(7) is 0.
     */
    private fun Int.diff(other: Int): Int = if (this - other < 0) 0 else this - other
    
    // ==================== Filter predicates ====================
    
    private val AUDIO_INBOUND_RTP_SELECTOR: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isInboundRtp(stats) }
    /**
     * Each predicate joins a media kind with an entry type; PICKER, SELECTOR and FILTER names with
     * the same test match the same entries. findStat keeps the first match, and filterStats keeps
     * all matches.
     */
    private val AUDIO_INBOUND_RTP_FILTER: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isInboundRtp(stats) }
    private val AUDIO_TRACK_FILTER: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isActiveTrack(stats) }
    private val AUDIO_OUTBOUND_RTP_PICKER: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isOutboundRtp(stats) }
    private val AUDIO_REMOTE_INBOUND_SELECTOR: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isRemoteInboundRtp(stats) }
    private val AUDIO_REMOTE_INBOUND_FILTER: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isRemoteInboundRtp(stats) }
    private val AUDIO_OUTBOUND_RTP_SELECTOR: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isOutboundRtp(stats) }
    private val AUDIO_OUTBOUND_RTP_FILTER: (JsonElement) -> Boolean = { stats -> isAudio(stats) && isOutboundRtp(stats) }
    private val VIDEO_INBOUND_RTP_PICKER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isInboundRtp(stats) }
    private val VIDEO_INBOUND_RTP_SELECTOR: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isInboundRtp(stats) }
    private val VIDEO_INBOUND_RTP_FILTER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isInboundRtp(stats) }
    private val VIDEO_TRACK_FILTER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isActiveTrack(stats) }
    private val VIDEO_OUTBOUND_RTP_FILTER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isOutboundRtp(stats) }
    private val VIDEO_REMOTE_INBOUND_FILTER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isRemoteInboundRtp(stats) }
    private val VIDEO_OUTBOUND_RTP_SELECTOR: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isOutboundRtp(stats) }
    private val VIDEO_TRACK_PICKER: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isActiveTrack(stats) }
    private val VIDEO_TRACK_SELECTOR: (JsonElement) -> Boolean = { stats -> isVideo(stats) && isActiveTrack(stats) }
    
    /**
     * Keeps only items that are MediaStatsDelta instances; any other item type is dropped from
     * both branches of mergeStats.
     */
    private fun filterReportEntries(stats: MediaStats): MediaStats {
        return stats.copy(items = stats.items.filterIsInstance<MediaStatsDelta>())
    }
}
