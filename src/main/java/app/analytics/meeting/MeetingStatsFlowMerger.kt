package app.analytics.meeting

import analytics.ConnectionStats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * Merges all meeting state flows, each feeding its values into the given statistics.
 */
internal class MeetingStatsFlowMerger(
    private val manager: MeetingStatsManager,
) : (ConnectionStats) -> Flow<*>? {

    /**
     * Each source flow keeps its own reporter bound to the same stats object. Nothing runs until
     * the merged flow is collected, and an error in any source ends the whole merge.
     */
    override fun invoke(stats: ConnectionStats) = merge(
        manager.statsRepository.connectionState().onEach(
            BelmeVanStateReporter(stats)
        ),
        manager.statsRepository.connectionStateUpdates().onEach(
            ConnectionStateCollector2(stats)
        ),
        manager.statsRepository.connectionErrors().onEach(
            ConnectionErrorHandler(stats)
        ),
        manager.statsRepository.connectionErrorUpdates().onEach(
            ConnectionErrorLogger(stats)
        ),
        manager.statsRepository.connectionStateFlow().onEach(
            ConnectionStateForwarder(stats)
        ),
        manager.peerInfo.onEach(
            CallRatingReporter(stats)
        ),
        manager.filterType.onEach(
            VideoOutStateReporter(stats)
        ),
        manager.batteryLevel.onEach(
            BatteryLevelReporter(stats)
        ),
        manager.networkType.onEach(
            ConnectionStateStatsUpdater(stats)
        ),
        manager.downLinkLimitMode.onEach(
            ConnectionStatsReporter(stats)
        ),
        manager.upLinkLimitMode.onEach(
            AudioStateReporter(stats)
        ),
        manager.codec.onEach(
            ConnectionNameReporter(stats)
        ),
        manager.meetingVideoQuality.onEach(
            VideoQualityReporter(stats)
        ),
        manager.attendeeCount.onEach(
            ConnectionIntReporter(stats)
        ),
    )
}
