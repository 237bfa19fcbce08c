/*
 * Suspending callback that, when any counter in the given map is positive, lowers every slowlink
 * counter in the manager's shared configEvents state by one, floored at zero.
 */
package video.config

internal class DecrementSlowlinkCounts(
    private val manager: VideoSubscriberConfigManager2
) : suspend (Map<Long, Int>) -> Unit {

    override suspend fun invoke(configs: Map<Long, Int>) {
        // Only the passed map is checked: {5 to 0, 7 to 3} decrements the whole shared map, while
        // an empty or all-zero map leaves it alone.
        val firstHighValue = configs.values.firstOrNull { it > 0 }
        if (firstHighValue != null) {
            val flow = manager.configEvents

            // Lower every counter by one, never below zero
            while (true) {
                val currentValue = flow.value
                val updatedMap = LinkedHashMap<Long, Int>()

                for (entry in currentValue) {
                    updatedMap[entry.key] = maxOf(0, entry.value - 1)
                }

                // compareAndSet fails if another writer changed the value after it was read, so
                // the loop rebuilds from the fresh map and retries.
                val updateResult = flow.compareAndSet(currentValue, updatedMap)
                if (updateResult) break
            }
        }
    }
}
