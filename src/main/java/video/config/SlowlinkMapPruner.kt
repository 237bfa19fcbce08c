/*
 * Rebuilds the manager's shared slowlink counter map from a list of video entries. It keeps at
 * most six existing counters in order and then sets a counter for each entry with a feedId. The
 * whole rebuild repeats until compareAndSet succeeds.
 */
package video.config

internal class SlowlinkMapPruner(
    private val manager: VideoSubscriberConfigManager2
) : suspend (List<VideoSubscriberConfigManager2.VideoEntry>) -> Unit {

    override suspend fun invoke(slowlinks: List<VideoSubscriberConfigManager2.VideoEntry>) {
        val flow = manager.configEvents

        while (true) {
            val currentMap = flow.value
            val prunedMap = LinkedHashMap<Long, Int>()

            // Only the first six entries in iteration order survive, so a map of eight counters
            // keeps its first six.
            if (currentMap.size > 6) {
                val trimmedMap = LinkedHashMap<Long, Int>()
                for ((key, value) in currentMap) {
                    trimmedMap[key] = value
                    if (trimmedMap.size >= 6) break
                }
                prunedMap.putAll(trimmedMap)
            } else {
                prunedMap.putAll(currentMap)
            }

            val slowlinkIds = ArrayList<Long>()
            val iterator = slowlinks.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.feedId != null) {
                    slowlinkIds.add(entry.feedId)
                }
            }

            // Feeds without a counter yet start at 2
            val idIterator = slowlinkIds.iterator()
            while (idIterator.hasNext()) {
                val id = idIterator.next()
                // The value comes from currentMap, so a counter trimmed above comes back with its
                // old value: id 9 holding 4 returns as 4, and the map can end up with more than
                // six entries.
                prunedMap[id] = currentMap.getOrDefault(id, 2)
            }

            // If another writer changed the map meanwhile, the loop rereads and rebuilds it.
            val updateResult = flow.compareAndSet(currentMap, prunedMap)
            if (updateResult) break
        }
    }
}
