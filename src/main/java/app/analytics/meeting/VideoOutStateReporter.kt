/*
 * A suspend function object: every BackgroundEffect it is invoked with goes straight to
 * ConnectionStats.setVideoFilter, with nothing filtered or deduplicated.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import app.call.media.BackgroundEffect

/**
 * Hands each change of the outgoing video filter to the meeting statistics.
 */
internal class VideoOutStateReporter(
    private val stats: ConnectionStats
) : suspend (BackgroundEffect) -> Unit {
    override suspend fun invoke(value: BackgroundEffect) {
        stats.setVideoFilter(value)
    }
}
