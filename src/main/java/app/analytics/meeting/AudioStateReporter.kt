/*
 * Sets the stats' uplink low-bandwidth mode from a video restriction's toAnalyticsString value.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import app.call.media.VideoRestriction

internal class AudioStateReporter(private val stats: ConnectionStats) {
    suspend operator fun invoke(state: VideoRestriction) {
        stats.setUpLinkLowBandwidthMode(state.toAnalyticsString())
    }
}
