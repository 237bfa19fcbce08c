/*
 * Sets the stats' low-bandwidth mode, not the uplink one, from a video restriction's
 * toAnalyticsString value.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import app.call.media.VideoRestriction

internal class ConnectionStatsReporter(private val stats: ConnectionStats) {
    suspend operator fun invoke(state: VideoRestriction) {
        stats.setLowBandwidthMode(state.toAnalyticsString())
    }
}
