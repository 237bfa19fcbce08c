/*
 * Entry action that flattens one level of nesting: the entries of each nested stats map are copied
 * into target and the wrapping entry is removed, while id entries are dropped.
 */
package net.evvotec.anymeeting.janus.data.model.mapper

private class UnwrapInnerAction(
    private val target: MutableMap<String, Any?>
) : (MutableIterator<MutableMap.MutableEntry<String, Any?>>,
    MutableMap.MutableEntry<String, Any?>
) -> Unit {
    override fun invoke(
        iterator: MutableIterator<MutableMap.MutableEntry<String, Any?>>,
        entry: MutableMap.MutableEntry<String, Any?>
    ) {
        // An id entry is removed whatever its value is.
        if (entry.key == "id") {
            iterator.remove()
        } else {
            entry.value.asStatsMap()?.let { inner ->
                target.putAll(inner)
                iterator.remove()
            }
        }
    }
}
