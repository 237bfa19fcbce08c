package app.analytics.meeting

import analytics.ConnectionStats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * Merges all meeting state flows, each feeding its values into the given statistics.
 */
internal class MeetingStatsFlowMerger(
    private val manager: MeetingStatsManager,
) : (ConnectionStats) -> Flow<Any?> {

    /**
     * Each source flow keeps its own reporter bound to the same stats object; the node and Janus
     * server names are assigned to it directly. Nothing runs until the merged flow is collected,
     * and an error in any source ends the whole merge.
     */
    override fun invoke(stats: ConnectionStats): Flow<Any?> = merge(
        manager.statsRepository.controlState.onEach(
            BelmeVanStateReporter(stats)::invoke
        ),
        manager.statsRepository.janusState.onEach(
            ConnectionStateCollector2(stats)
        ),
        manager.statsRepository.controlError.onEach(
            ConnectionErrorHandler(stats)
        ),
        manager.statsRepository.janusError.onEach(
            ConnectionErrorLogger(stats)
        ),
        manager.statsRepository.pluginState.onEach(
            ConnectionStateForwarder(stats)
        ),
        manager.callRating.onEach(
            CallRatingReporter(stats)
        ),
        manager.videoOutState.onEach(
            VideoOutStateReporter(stats)
        ),
        manager.designerFlow.onEach(
            BatteryLevelReporter(stats)
        ),
        manager.networkQuality.onEach(
            ConnectionStateStatsUpdater(stats)
        ),
        manager.videoState.onEach(
            ConnectionStatsReporter(stats)::invoke
        ),
        manager.mediaState.onEach(
            AudioStateReporter(stats)::invoke
        ),
        manager.designerStats.onEach(
            ConnectionNameReporter(stats)::invoke
        ),
        manager.settingsFlow.onEach(
            VideoQualityReporter()::invoke
        ),
        manager.participantCount.onEach(
            ConnectionIntReporter(stats)::invoke
        ),
        manager.statsRepository.sessionFlow.filterNotNull().onEach {
            stats.nodeServer = it.url
        },
        manager.statsRepository.mediaFlow.filterNotNull().onEach {
            stats.janusServer = it.phoneInfo.server
        },
    )
}
