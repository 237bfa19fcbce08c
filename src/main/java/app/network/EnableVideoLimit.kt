/*
 * Marks the video feed limit as reached and publishes the reported webcam maximum.
 */
package app.network

import app.call.media.MaxVideoLimitExceed

private class EnableVideoLimit(
    private val limit: MaxVideoLimitExceed,
    private val manager: SettingsManager,
) {

    suspend operator fun invoke() {
        manager.feedLimitReached.value = true
        // A null maxWebcams falls back to 12.
        val max = limit.maxWebcams ?: 12
        manager.maxVideoFeedsState.value = max
    }
}
