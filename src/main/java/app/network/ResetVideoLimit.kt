/*
 * Clears the feed-limit-reached flag and leaves the stored maximum unchanged.
 */
package app.network

private class ResetVideoLimit(private val manager: SettingsManager) {

    suspend operator fun invoke() {
        manager.feedLimitReached.value = false
    }
}
