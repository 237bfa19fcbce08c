/*
 * Per-entry callback for iterating a stats map. Values that convert to an empty stats map are
 * removed through the iterator, non-empty ones are normalized in place, and any other value is
 * left alone.
 */
package app.analytics3

object EmptyStatsRemover :
    Function2<MutableIterator<MutableMap.MutableEntry<String, Any>>, MutableMap.MutableEntry<String, Any>, Unit> {
    override fun invoke(
        iterator: MutableIterator<MutableMap.MutableEntry<String, Any>>,
        entry: MutableMap.MutableEntry<String, Any>,
    ) {
        with(StatsReporter.instance) {
            val stats = entry.value.asStatsMap()
            if (stats?.isEmpty() == true) {
                iterator.remove()
            } else if (stats != null) {
                stats.normalize()
            }
        }
    }
}
