/*
 * Per-entry callback that flattens nested stats maps into target. The "id" entry is dropped. A
 * value that converts to a stats map has all its pairs copied into target, overwriting equal keys,
 * and is then removed; any other entry stays.
 */
package app.analytics3

class StatsMerger(private val target: MutableMap<String, Any>) :
    Function2<MutableIterator<MutableMap.MutableEntry<String, Any>>, MutableMap.MutableEntry<String, Any>, Unit> {
    override fun invoke(
        iterator: MutableIterator<MutableMap.MutableEntry<String, Any>>,
        entry: MutableMap.MutableEntry<String, Any>,
    ) {
        if (entry.key == "id") {
            iterator.remove()
        } else {
            with(StatsReporter.instance) {
                val stats = entry.value.asStatsMap()

                if (stats != null) {
                    target.putAll(stats)
                    iterator.remove()
                }
            }
        }
    }
}
