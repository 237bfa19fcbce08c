/*
 * Turns two successive WebRTC stats snapshots (JSON objects whose "statsMap" holds entries with
 * "type", "id" and a "members" object) into one typed stat record per direction and media kind,
 * and turns two ConnectionStats into per-interval counter deltas. Each map function finds the
 * first matching RTP entry in the current and previous snapshot, then derives three things:
 * bitrate from summed byte counters over the snapshot time gap, loss percentage from packet and
 * loss counter differences, and codec name from the linked codec entry. Every JSON read goes
 * through nullable helpers that fall back to a default, so missing fields, entries or a missing
 * previous snapshot yield zeros or empty strings. The object holds no state, so calls need no
 * particular order.
 */
package net.evvotec.anymeeting.janus.data.model.mapper

import jsonutil.JsonPrimitiveValues
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import mathutil.Rounding
import peerstats.AttendeeNameStat
import peerstats.AudioReceiveStats
import peerstats.AudioSendStats
import peerstats.ConnectionStats
import peerstats.RtcCounters
import peerstats.VideoResolutionStat
import videoconfig.SimulcastConfig

/**
 * Stateless singleton: every function depends only on its arguments.
 */
@Suppress("TooManyFunctions")
object PeerStatsMapper {

    /**
     * Counters in the result are per-interval differences against prev, matched by item id; the
     * object around them is currentStats with its item list replaced.
     */
    fun computeDeltaStats(prev: ConnectionStats?, currentStats: ConnectionStats): ConnectionStats {
        // With no earlier snapshot, the filtered counters stay absolute.
        if (prev == null) return keepRtpStats(currentStats)

        // An item whose id has no counterpart in prev passes through with its absolute counters.
        val result = keepRtpStats(currentStats).items().map { item ->
            val prevItem = prev.findById(item.id()) as RtcCounters?
                ?: return@map item

            // Only these four subtypes get deltas; any other RtcCounters type passes through
            // unchanged. Each copy call binds the three deltas positionally to its first three
            // parameters, in the order bytes, timestamp, packets.
            when (item) {
                is AudioSendStats -> item.copy(
                    getLongDelta(item, prevItem),
                    getTimestampDelta(item, prevItem),
                    getIntDelta(item, prevItem)
                )

                is AudioReceiveStats -> item.copy(
                    getLongDelta(item, prevItem),
                    getTimestampDelta(item, prevItem),
                    getIntDelta(item, prevItem)
                )

                is VideoResolutionStat -> item.copy(
                    getLongDelta(item, prevItem),
                    getTimestampDelta(item, prevItem),
                    getIntDelta(item, prevItem)
                )

                is AttendeeNameStat -> item.copy(
                    getLongDelta(item, prevItem),
                    getTimestampDelta(item, prevItem),
                    getIntDelta(item, prevItem)
                )

                else -> item
            }
        }

        // Example: bytes 5000 now against 3000 before gives 2000, while 2000 now against 6000
        // before clamps to 0.
        return currentStats.copy(result)
    }

    /**
     * Drops every item that is not RtcCounters, so the delta pass never sees other stat kinds.
     */
    private fun keepRtpStats(stats: ConnectionStats): ConnectionStats {
        return stats.copy(stats.items().filter { it is RtcCounters })
    }

    /**
     * Clamped at zero so a counter that went backwards yields 0 instead of a negative delta.
     */
    private fun getLongDelta(newer: RtcCounters, older: RtcCounters): Long {
        return (newer.bytes() - older.bytes()).coerceAtLeast(0L)
    }

    private fun getIntDelta(newer: RtcCounters, older: RtcCounters): Int {
        return (newer.packets() - older.packets()).coerceAtLeast(0)
    }

    private fun getTimestampDelta(newer: RtcCounters, older: RtcCounters): Long {
        return (newer.timestampUs() - older.timestampUs()).coerceAtLeast(0L)
    }

    /**
     * Returns null when the snapshot has no inbound audio entry.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun mapAudioInStatsReport(
        stats: JsonObject?,
        prevStats: JsonObject?,
        peerId: String
    ): AudioReceiveStats? {
        val rtp = stats?.findFirstStat {
            it.isAudio() && it.isInboundRtp()
        } ?: return null

        // May be null; reads on it then give 0, so the differences below equal the absolute
        // counters.
        val prevRtp = prevStats?.findFirstStat {
            it.isAudio() && it.isInboundRtp()
        }

        val jitterBufferEmittedCount = rtp.getMember(
            "jitterBufferEmittedCount"
        ).getDoubleValue().toLong()


        // The cumulative delay is read in seconds and scaled to milliseconds before averaging.
        val jitterBufferDelay = rtp.getMember(
            "jitterBufferDelay"
        ).getDoubleValue().let { (it * 1000).toLong() }

        // Example: a 12.5 s total over 500 emitted samples gives 12500 / 500 = 25 ms per sample.
        // With nothing emitted yet the average is 0, which avoids dividing by zero.
        val avgJitterBufferDelay = if (jitterBufferEmittedCount > 0) {
            (jitterBufferDelay / jitterBufferEmittedCount).toInt()
        } else {
            0
        }

        val bitrate = computeBitrate(stats, prevStats, "bytesReceived") { it.isAudio() && it.isInboundRtp() }

        // Packets received since the previous snapshot, used as the denominator of the loss rate.
        val dataDiff = rtp.getMember("packetsReceived").getLongValue() -
                prevRtp
                    .getMember("packetsReceived").getLongValue()
        val lostDiff = rtp.getMember(
            "packetsLost"
        ).getIntValue() -
                prevRtp
                    .getMember("packetsLost").getIntValue()
        // Example: 10 lost out of 200 received gives 5. Only the upper bound of 100 is clamped,
        // and no interval packets gives 0.
        val lossPercentage = if (dataDiff > 0) {
            ((lostDiff / dataDiff.toDouble()) * 100).coerceAtMost(100.0)
                .toInt()
        } else {
            0
        }


        // packetsReceived, bytesReceived and packetsLost carry the current cumulative counters,
        // not interval values.
        return AudioReceiveStats(
            codecName = getCodec(stats, rtp),
            bitrate = bitrate,
            jitter = rtp.getMember("jitter").getDoubleValue(),
            jitterBufferDelay = avgJitterBufferDelay,
            mediaType = "audio",
            direction = "inbound",
            packetsReceived = rtp.getMember(
                "packetsReceived"
            ).getLongValue(),
            bytesReceived = rtp.getMember(
                "bytesReceived"
            ).getDoubleValue().toLong(),
            packetsLost = rtp.getMember("packetsLost").getIntValue(),
            stats = stats,
            prevStats = prevStats,
            attendeeId = peerId,
            lossPercentage = lossPercentage
        )
    }

    /**
     * Loss for sent audio comes from the remote-inbound entries, which describe what the receiving
     * side reported.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun mapAudioOutStatsReport(
        stats: JsonObject?,
        prevStats: JsonObject?,
        peerId: String
    ): AudioSendStats? {
        val rtp = stats
            ?.findFirstStat { it.isAudio() && it.isOutboundRtp() } ?: return null

        val prevRtp = prevStats
            ?.findFirstStat { it.isAudio() && it.isOutboundRtp() }

        val bitrate = computeBitrate(stats, prevStats, "bytesSent") { it.isAudio() && it.isOutboundRtp() }

        // Sums over every remote-inbound audio entry. The map can lack a key, which then reads as
        // 0.
        val remoteRTPValues = buildRemoteRtpValues(stats) {
            it.isAudio() && it.isRemoteInboundRtp()
        }

        // No previous snapshot gives a null map, which getIntFromMap reads as 0.
        val prevRemoteRTPValues = prevStats?.let {
            buildRemoteRtpValues(it) { stat -> stat.isAudio() && stat.isRemoteInboundRtp() }
        }

        val dataDiff = rtp.getMember("packetsSent").getLongValue() -
                prevRtp
                    ?.getMember("packetsSent").getLongValue()

        // Lost packets reported by the receiver during the interval, set against packets sent
        // during the same interval.
        val lostDiff = remoteRTPValues.getIntFromMap("packetsLost") -
                prevRemoteRTPValues.getIntFromMap("packetsLost")

        val lossPercentage = if (dataDiff > 0) {
            ((lostDiff / dataDiff.toDouble()) * 100).coerceAtMost(100.0)
                .toInt()
        } else {
            0
        }

        // Audio has no resolution, so it is fixed at 0. Round-trip figures come straight from the
        // remote map.
        return AudioSendStats(
            codecName = getCodec(stats, rtp),
            resolution = 0,
            bitrate = bitrate,
            fractionLost = remoteRTPValues.getIntFromMap("fractionLost"),
            rttDelay = remoteRTPValues.getIntFromMap("rttDelay"),
            rttDelayAvg = remoteRTPValues.getIntFromMap("rttDelayAvg"),
            retransmittedPacketsSent = rtp.getMember(
                "retransmittedPacketsSent"
            ).getDoubleValue().toLong(),
            mediaType = "audio",
            direction = "outbound",
            packetsSent = rtp.getMember("packetsSent").getLongValue(),
            bytesSent = rtp.getMember("bytesSent").getDoubleValue().toLong(),
            packetsLost = remoteRTPValues.getIntFromMap("packetsLost"),
            stats = stats,
            prevStats = prevStats,
            attendeeId = peerId,
            lossPercentage = lossPercentage
        )
    }

    /**
     * Returns null unless the snapshot has both an inbound video RTP entry and a video track entry
     * that has not ended.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun mapVideoInStatsReport(
        stats: JsonObject?,
        prevStats: JsonObject?,
        peerId: String,
        timestamp: Long,
        simulcast: SimulcastConfig,
        videoLayerDisabled: Boolean,
        lastKnownRtpTimestamp: Long,
    ): AttendeeNameStat? {
        val rtp = stats?.findFirstStat {
            it.isVideo() && it.isInboundRtp()
        } ?: return null

        val bitrate = computeBitrate(stats, prevStats, "bytesReceived") { it.isVideo() && it.isInboundRtp() }

        // Checked after the bitrate is computed, but a missing active track still discards the
        // whole result.
        val track = stats.findFirstStat { it.isVideo() && it.isActiveTrack() }
            ?: return null

        val rtpPrev = prevStats?.findFirstStat { it.isVideo() && it.isInboundRtp() }

        // A null rtpPrev reads as 0, so the first call's loss rate is taken over the absolute
        // counters.
        val dataDiff = rtp.getMember("packetsReceived").getLongValue() -
                rtpPrev.getMember("packetsReceived").getLongValue()

        val lostDiff = rtp.getMember("packetsLost").getIntValue() -
                rtpPrev.getMember("packetsLost").getIntValue()

        val lossPercentage = if (dataDiff > 0) {
            ((lostDiff / dataDiff.toDouble()) * 100).coerceAtMost(100.0)
                .toInt()
        } else {
            0
        }

        // Frame size prefers the RTP entry and uses the track entry's value when the RTP field is
        // absent. The layers list repeats the low and high simulcast layer ids twice, as strings.
        return AttendeeNameStat(
            codecName = getCodec(stats, rtp),
            timestamp = timestamp,
            bitrate = bitrate,
            videoFrameRate = rtp.getMember("framesPerSecond").getIntValue(),
            frameWidth = rtp.getMember("frameWidth")
                .getLongValue(track.getMember("frameWidth").getLongValue()),
            frameHeight = rtp.getMember("frameHeight")
                .getLongValue(track.getMember("frameHeight").getLongValue()),
            layers = listOf(
                simulcast.lowLayerId(),
                simulcast.highLayerId(),
                simulcast.lowLayerId(),
                simulcast.highLayerId()
            ).map { it.toString() },
            firCount = rtp.getMember("firCount").getLongValue(),
            pliCount = rtp.getMember("pliCount").getLongValue(),
            nackCount = rtp.getMember("nackCount").getLongValue(),
            re = "",
            mediaType = "video",
            direction = "inbound",
            isActive = videoLayerDisabled,
            packetsReceived = rtp.getMember("packetsReceived").getLongValue(),
            bytesReceived = rtp.getMember("bytesReceived").getDoubleValue().toLong(),
            packetsLost = rtp.getMember("packetsLost").getIntValue(),
            stats = stats,
            prevStats = prevStats,
            attendeeId = peerId,
            lossPercentage = lossPercentage,
            lastKnownRtpTimestamp = lastKnownRtpTimestamp,
            simulcastConfig = simulcast
        )
    }

    /**
     * Unlike the other mappers, stats is non-null here. A null return still occurs when the
     * outbound video RTP entry or the active video track is missing.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "LongParameterList")
    fun mapVideoOutStatsReport(
        stats: JsonObject,
        prevStats: JsonObject?,
        peerId: String,
        normalizedSentMillis: Int,
        layersDisabled: Boolean
    ): VideoResolutionStat? {
        val rtp = stats
            .findFirstStat { it.isVideo() && it.isOutboundRtp() } ?: return null
        val prevRtp = prevStats
            ?.findFirstStat { it.isVideo() && it.isOutboundRtp() }

        val track = stats.findFirstStat { it.isVideo() && it.isActiveTrack() }
            ?: return null

        // qpSum divided by frames encoded gives the mean quantizer in whole numbers. Example: 3000
        // over 100 frames gives 30. With no frames encoded it is 0.
        val framesEncoded = rtp.getMember("framesEncoded").getDoubleValue().toLong()
        val qpAverageFinal = if (framesEncoded > 0) {
            rtp.getMember("qpSum").getDoubleValue().toLong() / framesEncoded
        } else {
            0L
        }

        val bitrate = computeBitrate(stats, prevStats, "bytesSent") { it.isVideo() && it.isOutboundRtp() }

        val remoteRTPValues = buildRemoteRtpValues(stats) {
            it.isVideo() && it.isRemoteInboundRtp()
        }

        // buildRemoteRtpValues accepts null, so a missing previous snapshot yields an empty map
        // whose values read as 0.
        val prevRemoteRTPValues = buildRemoteRtpValues(prevStats) {
            it.isVideo() && it.isRemoteInboundRtp()
        }

        val dataDiff = rtp.getMember("packetsSent").getLongValue() -
                prevRtp.getMember("packetsSent").getLongValue()
        val lostDiff = remoteRTPValues.getIntFromMap("packetsLost") -
                prevRemoteRTPValues.getIntFromMap("packetsLost")

        val lossPercentage = if (dataDiff > 0) {
            ((lostDiff / dataDiff.toDouble()) * 100).coerceAtMost(100.0)
                .toInt()
        } else {
            0
        }

        // duration is whole seconds by integer division, so 2500 ms becomes 2. simulcast is true
        // only when more than one remote-inbound video entry exists.
        return VideoResolutionStat(
            codecName = getCodec(stats, rtp),
            bitrate = bitrate,
            duration = normalizedSentMillis / 1000,
            videoFrameRate = rtp.getMember("framesPerSecond").getIntValue(),
            frameWidth = rtp.getMember("frameWidth")
                .getLongValue(track.getMember("frameWidth").getLongValue()),
            frameHeight = rtp.getMember("frameHeight")
                .getLongValue(track.getMember("frameHeight").getLongValue()),
            simulcast = remoteRTPValues["simulcastFlag"] as? Boolean ?: false,
            qpAverage = qpAverageFinal,
            firCount = rtp.getMember("firCount").getLongValue(),
            pliCount = rtp.getMember("pliCount").getLongValue(),
            nackCount = rtp.getMember("nackCount").getLongValue(),
            lossPercentage = lossPercentage,
            qualityLimitationReason = rtp.getMember("qualityLimitationReason").getStringValue("none"),
            packetsLost = remoteRTPValues.getIntFromMap("packetsLost"),
            mediaType = "video",
            direction = "outbound",
            packetsSent = rtp.getMember("packetsSent").getLongValue(),
            bytesSent = rtp.getMember("bytesSent").getDoubleValue().toLong(),
            rttDelay = remoteRTPValues.getIntFromMap("rttDelay"),
            rttDelayAvg = remoteRTPValues.getIntFromMap("rttDelayAvg"),
            stats = stats,
            prevStats = prevStats,
            attendeeId = peerId,
            isActive = layersDisabled
        )
    }

    // Byte delta over the time delta in milliseconds, i.e. kilobits per second.
    private fun computeBitrate(
        stats: JsonObject,
        prevStats: JsonObject?,
        byteKey: String,
        predicate: (JsonElement) -> Boolean,
    ): Int {
        // Without an earlier snapshot no rate can be derived, so the result is 0.
        if (prevStats == null) return 0
        // Bytes are summed over all matching entries, so several outbound layers of one kind add
        // into a single rate.
        val currentBytes = stats.findAllStats(predicate)
            .sumOf { it.getMember(byteKey).getDoubleValue().toLong() }
        val prevBytes = prevStats.findAllStats(predicate)
            .sumOf { it.getMember(byteKey).getDoubleValue().toLong() }
        // Snapshot timestamps are microseconds; dividing by 1000 gives milliseconds.
        val timeDelta = (stats.getTimestampUs() - prevStats.getTimestampUs()) / 1_000L
        // Example: 250000 bytes over 2000 ms gives 250000 * 8 / 2000 = 1000. A zero time gap
        // returns 0 instead of dividing by zero.
        return if (timeDelta == 0L) 0 else Rounding.roundToInt((currentBytes - prevBytes) * 8.0 / timeDelta)
    }

    /**
     * The RTP entry's codecId names another statsMap entry by id. That entry's mimeType loses its
     * media prefix, so "video/VP8" becomes "VP8". A missing id or codec entry gives "".
     */
    private fun getCodec(stats: JsonObject, element: JsonElement?): String {
        val codecId = element.getMember("codecId").getStringValue("")
        if (codecId.isNotEmpty()) {
            return stats
                .findFirstStat { it.getStatId() == codecId }
                ?.getMember("mimeType")
                .getStringValue("")
                .replace("audio/", "")
                .replace("video/", "")
        }
        return ""
    }

    /**
     * Aggregates every matching remote-inbound entry into one map keyed by simulcastFlag,
     * fractionLost, packetsLost, rttDelay and rttDelayAvg. A null snapshot returns the empty map.
     */
    private fun buildRemoteRtpValues(
        stats: JsonObject?,
        predicate: (JsonElement) -> Boolean,
    ): Map<String, Any> {
        val values = mutableMapOf<String, Any>()
        if (stats == null) return values
        val statsList = stats.findAllStats(predicate)

        val firstElement = statsList.firstOrNull()
        // With no matching entries, firstElement is null, its kind reads as "", and simulcastFlag
        // is left out.
        if (firstElement.getMember("kind").getStringValue("") == "video") {
            values["simulcastFlag"] = statsList.size > 1
        }

        // Summed across entries, so several layers add their values together.
        values["fractionLost"] = statsList.sumOf {
            it.getMember("fractionLost").getDoubleValue()
        }.toInt()

        values["packetsLost"] = statsList.sumOf {
            it.getMember("packetsLost").getIntValue()
        }

        // Half the round-trip time in milliseconds, per entry and then summed. Example: 0.08 s
        // gives 500 * 0.08 = 40.
        values["rttDelay"] = statsList.sumOf {
            (500 * it.getMember("roundTripTime").getDoubleValue()).toInt()
        }

        // Average round trip per entry is the total time over the measurement count, with the
        // count defaulting to 1.0 when absent. Example: 2.0 s over 50 measurements gives 500 *
        // 0.04 = 20.
        values["rttDelayAvg"] = statsList.sumOf {
            (500 * it.getMember("totalRoundTripTime").getDoubleValue() /
                    it.getMember("roundTripTimeMeasurements").getDoubleValue(1.0)).toInt()
        }

        return values
    }

    /**
     * A null map, an absent key or a non-Int value all read as 0.
     */
    private fun Map<String, Any>?.getIntFromMap(key: String): Int {
        return (this?.get(key) as? Int) ?: 0
    }

    private fun JsonElement?.asJsonObjectOrNull(): JsonObject? = this as? JsonObject

    /**
     * Null-tolerant chain: a null or non-object receiver yields null instead of throwing.
     */
    private fun JsonElement?.getField(key: String): JsonElement? = asJsonObjectOrNull()?.get(key)

    // Stat values are nested under the "members" object of each stat entry.
    private fun JsonElement?.getMember(key: String): JsonElement? =
        (getField("members") as? JsonObject)?.get(key)

    /**
     * "First" follows the entry order of the statsMap object, so with several matching entries
     * that order decides which one is used.
     */
    private fun JsonElement?.findFirstStat(predicate: (JsonElement) -> Boolean): JsonElement? =
        (getField("statsMap") as? JsonObject)?.values?.firstOrNull(predicate)

    private fun JsonElement?.findAllStats(predicate: (JsonElement) -> Boolean): List<JsonElement> =
        (getField("statsMap") as? JsonObject)?.values?.filter(predicate) ?: emptyList()

    /**
     * The timestamp sits at the top level of the snapshot, not under members. A missing timestamp
     * reads as 0.
     */
    private fun JsonElement?.getTimestampUs(): Long =
        asJsonObjectOrNull()?.getField("timestampUs").getDoubleValue().toLong()

    private fun JsonElement?.getType(): String = getField("type").getStringValue("")

    private fun JsonElement?.getStatId(): String = getField("id").getStringValue("")

    private fun JsonElement.isAudio(): Boolean = getMember("kind").getStringValue("") == "audio"

    private fun JsonElement.isVideo(): Boolean = getMember("kind").getStringValue("") == "video"

    private fun JsonElement.isInboundRtp(): Boolean = getType() == "inbound-rtp"

    private fun JsonElement.isOutboundRtp(): Boolean = getType() == "outbound-rtp"

    private fun JsonElement.isRemoteInboundRtp(): Boolean = getType() == "remote-inbound-rtp"

    // A track stat whose "ended" flag is not set.
    private fun JsonElement.isActiveTrack(): Boolean {
        // Only "track" entries qualify.
        if (getType() != "track") return false
        // A missing or non-boolean "ended" member counts as not ended.
        val ended = (getMember("ended") as? JsonPrimitive)
            ?.let { JsonPrimitiveValues.booleanOrNull(it) } ?: false
        return !ended
    }

    /**
     * A JSON null or a non-primitive returns the default. Any other primitive returns its content
     * text, including numbers.
     */
    private fun JsonElement?.getStringValue(default: String): String {
        val primitive = this as? JsonPrimitive ?: return default
        val content = if (primitive is JsonNull) null else primitive.content
        return content ?: default
    }

    /**
     * Non-numeric or absent values give the default, which lets callers such as the round-trip
     * average choose a non-zero fallback.
     */
    private fun JsonElement?.getDoubleValue(default: Double = 0.0): Double =
        (this as? JsonPrimitive)?.let { JsonPrimitiveValues.doubleOrNull(it) } ?: default

    private fun JsonElement?.getLongValue(default: Long = 0L): Long =
        (this as? JsonPrimitive)?.let { JsonPrimitiveValues.longOrNull(it) } ?: default

    private fun JsonElement?.getIntValue(default: Int = 0): Int =
        (this as? JsonPrimitive)?.let { JsonPrimitiveValues.intOrNull(it) } ?: default
}
