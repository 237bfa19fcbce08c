/*
 * Entry action for walking a stats map: a nested stats map that is empty is removed, and one that
 * is not gets cleanup() called on it.
 */
package net.evvotec.anymeeting.janus.data.model.mapper

private object CleanupEmptyAction : (MutableIterator<MutableMap.MutableEntry<String, Any?>>,
    MutableMap.MutableEntry<String, Any?>
) -> Unit {
    override fun invoke(
        iterator: MutableIterator<MutableMap.MutableEntry<String, Any?>>,
        entry: MutableMap.MutableEntry<String, Any?>
    ) {
        // Values that are not stats maps are left as they are.
        entry.value.asStatsMap()?.let { stats ->
            if (stats.isEmpty()) {
                // Removal goes through the iterator so the map is not changed behind the ongoing
                // iteration.
                iterator.remove()
            } else {
                stats.cleanup()
            }
        }
    }
}
