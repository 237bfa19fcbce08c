package attendee

/**
 * Every operation copies the set, so a caller holding an older instance never sees an element
 * added or removed.
 */
class ImmutableSet<T>(
    val list: Set<T> = emptySet(),
) {
    fun without(element: T): ImmutableSet<T> =
        ImmutableSet(list.toMutableSet().apply { remove(element) })

    fun removeIf(predicate: (T) -> Boolean): ImmutableSet<T> =
        ImmutableSet(
            list
                .toMutableSet()
                .apply { removeIf(predicate) }
        )

    /**
     * Re-adding after removal only moves the element last if the copy keeps insertion order, as
     * the default LinkedHashSet does.
     */
    fun moveToEnd(element: T): ImmutableSet<T> =
        ImmutableSet(
            list
                .toMutableSet()
                .apply {
                    remove(element)
                    add(element)
                }
        )

    // Removes any element equal to the transformed one, then appends the transformed one.
    fun replace(predicate: (T) -> Boolean, transform: (T) -> T): ImmutableSet<T> =
        list.find(predicate)?.let(transform)
            ?.let { new ->
                ImmutableSet(
                    list
                        .toMutableSet()
                        .apply { remove(new); add(new) }
                )
            }
            ?: this

    // Mutates the matching element in place and returns a fresh wrapper around a copy of the set.
    fun update(predicate: (T) -> Boolean, action: T.() -> Unit): ImmutableSet<T> =
        list.find(predicate)
            ?.let {
                // The action mutates the shared element itself, so the old set sees the change
                // too; only the wrapper and set are new.
                ImmutableSet(
                    list.toMutableSet()
                        .apply { it.action() }
                )
            }
            ?: this

    /**
     * Elements already present keep their position; duplicates are dropped.
     */
    operator fun plus(elements: Iterable<T>) = ImmutableSet(list + elements)
}
