/*
 * Makes any IndexedCollection usable in for loops, reading indexes zero through size minus one.
 */
package iterators

public operator fun <T> IndexedCollection<T>.iterator(): Iterator<T> = object : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < size
    override fun next(): T = get(index++)
}
