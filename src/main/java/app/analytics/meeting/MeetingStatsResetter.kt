package app.analytics.meeting

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs the collected statistics and clears them when the meeting ends.
 */
internal class MeetingStatsResetter(
    private val manager: MeetingStatsManager,
) : FlowCollector<Throwable?> {

    /**
     * Runs for normal completion and for errors alike; logging must come before clearing, or the
     * statistics would be lost.
     */
    override suspend fun emit(value: Throwable?) {
        manager.ratingState.value?.logMeetingStatistics()
        manager.ratingState.value = null
    }
}
