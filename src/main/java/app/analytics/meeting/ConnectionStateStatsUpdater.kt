package app.analytics.meeting

import analytics.ConnectionStats
import app.call.media.NetworkType

/**
 * Stores every network type change in the meeting statistics.
 */
internal class ConnectionStateStatsUpdater(
    private val stats: ConnectionStats,
) : suspend (NetworkType) -> Unit {

    /**
     * Only records the latest network type; reporting the change as an event is done elsewhere.
     */
    override suspend operator fun invoke(networkType: NetworkType) {
        stats.setNetworkType(networkType)
    }
}
