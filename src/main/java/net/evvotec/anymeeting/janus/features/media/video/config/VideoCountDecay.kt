package net.evvotec.anymeeting.janus.features.media.video.config

/**
 * Decreases every video count by one, not below zero, when any count is positive.
 */
internal class VideoCountDecay(private val manager: VideoSubscriberConfigManager) :
    suspend (Map<Long, Int>) -> Unit {
    override suspend fun invoke(videoCounts: Map<Long, Int>) {
        // When every count is already zero, nothing is written, so no compare-and-set round runs.
        if (videoCounts.values.any { it > 0 }) {
            val mutex = manager.videoCountByHandle
            do {
                val oldValue = mutex.value
                // For example, {1: 2, 2: 0} becomes {1: 1, 2: 0}. Keys never change and counts
                // never go negative.
                val newValue = oldValue.mapValues { (_, count) ->
                    maxOf(0, count - 1)
                }
            } while (!mutex.compareAndSet(oldValue, newValue))
        }
    }
}
