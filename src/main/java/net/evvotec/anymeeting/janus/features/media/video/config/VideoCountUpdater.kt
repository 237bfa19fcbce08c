/*
 * Merges the handles of the given videos into videoCountByHandle. It uses a compare-and-set retry
 * loop, so a concurrent change makes it recompute from the newer map instead of overwriting it.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

/**
 * Update videoCountByHandle
 * - keeps the existing records
 * - sets a record for each handle included in videoInfos (existing count or the default one)
 */
internal class VideoCountUpdater(private val manager: VideoSubscriberConfigManager) :
    suspend (List<VideoSubscriberConfigManager.VideoId>) -> Unit {
    override suspend fun invoke(videoInfos: List<VideoSubscriberConfigManager.VideoId>) {
        val mutex = manager.videoCountByHandle
        do {
            val oldValue = mutex.value
            val newValue = mutableMapOf<Long, Int>()
            // A map with more than six records keeps only the first six in iteration order. For
            // example, eight records shrink to six, and new handles can then raise the count above
            // six again.
            if (oldValue.size > VIDEO_COUNT_RECORD_LIMIT) {
                val limitedValue = mutableMapOf<Long, Int>()
                for ((handleId, count) in oldValue) {
                    limitedValue[handleId] = count
                    if (limitedValue.size >= VIDEO_COUNT_RECORD_LIMIT) break
                }
                newValue.putAll(limitedValue)
            } else {
                newValue.putAll(oldValue)
            }
            videoInfos
                .mapNotNull { it.handleId }
                .forEach { newValue[it] = oldValue.getOrDefault(it, DEFAULT_VIDEO_COUNT) }
        } while (!mutex.compareAndSet(oldValue, newValue))
    }

    private companion object {
        private const val DEFAULT_VIDEO_COUNT = 2
        private const val VIDEO_COUNT_RECORD_LIMIT = 6
    }
}
