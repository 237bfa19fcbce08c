/*
 * Passes each media stats sample to the manager, first to onMediaStats and then to the
 * active-talker update.
 */
package app.network

import analytics.MediaStats

internal class MediaStatsCollector(private val manager: MeetingNetworkManager) {
    suspend operator fun invoke(value: MediaStats) {
        manager.onMediaStats(value)
        manager.updateActiveTalker(value)
    }
}
