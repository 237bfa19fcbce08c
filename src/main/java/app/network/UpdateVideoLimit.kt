/*
 * Writes a feed-limit report into settings state, and a null flag clears it.
 */
package app.network

import app.call.media.MaxVideoFeed

private class UpdateVideoLimit(
    private val limit: MaxVideoFeed,
    private val manager: SettingsManager,
) {

    suspend operator fun invoke() {
        manager.feedLimitReached.value = limit.isLimitReached ?: false
        // A null max returns early and keeps the previous maximum.
        val max = limit.max ?: return
        manager.maxVideoFeedsState.value = max
    }
}
