/*
 * Collector that starts fresh meeting statistics whenever a value arrives.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import kotlinx.coroutines.flow.FlowCollector

internal class MeetingStatsInitializer(
    private val manager: MeetingStatsManager,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // The value itself is ignored; earlier statistics are replaced without being logged.
        manager.ratingState.value = ConnectionStats()
    }
}
