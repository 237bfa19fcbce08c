/*
 * Writes a feed-limit report into settings state, defaulting a null flag to false.
 */
package app.network

import app.call.media.MaxVideoFeed

private class ApplyVideoLimit(
    private val limit: MaxVideoFeed,
    private val manager: SettingsManager,
) {

    suspend operator fun invoke() {
        manager.feedLimitReached.value = limit.isLimitReached ?: false
        // A null max becomes 12, whereas UpdateVideoLimit keeps the old value.
        manager.maxVideoFeedsState.value = limit.max ?: 12
    }
}
