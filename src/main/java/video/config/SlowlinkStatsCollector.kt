/*
 * Passes the timestamp and sequence of each active speaker update to the manager's
 * notifyAttendeeSlowlink.
 */
package video.config

import app.call.config.ActiveSpeaker

internal class SlowlinkStatsCollector(
    private val manager: VideoSubscriberConfigManager2
) : suspend (ActiveSpeaker) -> Unit {

    override suspend fun invoke(stats: ActiveSpeaker) {
        manager.notifyAttendeeSlowlink(stats.timestamp, stats.sequence)
    }
}
