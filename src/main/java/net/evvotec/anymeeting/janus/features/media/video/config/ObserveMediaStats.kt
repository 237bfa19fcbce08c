/*
 * Turns a batch of connection stats into slow-link signals. Per-attendee bitrate and audio packet
 * loss are averaged over all connections, and the bitrate map goes to notifyAttendeesSlowlink. The
 * video slow-link flag follows from those averages.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import net.evvotec.anymeeting.janus.data.model.stats.AttendeeNameStat
import net.evvotec.anymeeting.janus.data.model.stats.AudioReceiveStats
import net.evvotec.anymeeting.janus.data.model.stats.ConnectionStats

internal suspend fun VideoSubscriberConfigManager.handleMediaStats(
    statsList: List<ConnectionStats>
) {
    val newActiveAttendees = statsList.calculateAttendeesBitrate()
    // An empty stats list, or one with no attendee stats, yields an empty map, so nothing is
    // notified or flagged.
    val newMostBitratedAttendeeValue = newActiveAttendees.values.maxOrNull() ?: return
    val audioReceivePacketLoss = statsList.calculateAudioPacketLoss()
    notifyAttendeesSlowlink(newActiveAttendees)
    when {
        // A threshold of 0 or below disables this check. Audio loss is tested before bitrate, so
        // it wins: threshold 5 with loss 8 matches.
        settings.slowLinkAudioLossThreshold in 1..<audioReceivePacketLoss -> {
            onVideosSlowLink(true)
        }
        settings.slowLinkBitrateThreshold in 1..<newMostBitratedAttendeeValue -> {
            onVideosSlowLink(false)
        }
        else -> Unit
    }
}

private fun List<ConnectionStats>.calculateAttendeesBitrate(): Map<Long, Int> {
    if (isEmpty()) return emptyMap()
    val attendeesBitrate = mutableMapOf<Long, Int>()
    forEach { connectionStats ->
        val attendeeNamesStats = connectionStats.stats.filterIsInstance<AttendeeNameStat>()
        attendeeNamesStats.forEach {
            attendeesBitrate[it.attendeeId] =
                (attendeesBitrate.getOrDefault(it.attendeeId, 0) + it.bitrate)
        }
    }
    // Each sum is divided by the total number of connections, with integer truncation: 100
    // reported on one of three connections gives 33.
    return attendeesBitrate.mapValues { it.value / size }
}

private fun List<ConnectionStats>.calculateAudioPacketLoss(): Int {
    if (isEmpty()) return 0
    return sumOf { connectionStats ->
        connectionStats.stats.filterIsInstance<AudioReceiveStats>().firstOrNull()?.packetLoss ?: 0
    } / size
}
