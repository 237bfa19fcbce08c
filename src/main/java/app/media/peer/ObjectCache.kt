/*
 * One list, guarded by its own lock, holds every object made, and each method runs wholly inside
 * that lock.
 */
package app.media.peer

/**
 * Keeps the objects it made for reuse: getOrCreate hands out a kept one that matches before it
 * makes a new one (ConnectionCache keeps the incoming video connections this way).
 */
open class ObjectCache<T> {
    private val items = mutableListOf<T>()

    /**
     * factory runs under the lock, so two threads asking for a matching object get the same one,
     * and others wait while it is made.
     */
    fun getOrCreate(predicate: (T) -> Boolean, factory: () -> T): T = synchronized(items) {
        items.firstOrNull(predicate) ?: factory().also { items.add(it) }
    }

    fun removeIf(predicate: (T) -> Boolean) {
        synchronized(items) { items.removeAll(predicate) }
    }

    /** The kept objects as they stand now. */
    fun snapshot(): List<T> = synchronized(items) { items.toList() }

    /** Removes the kept objects that match and hands them back. */
    fun removeMatching(predicate: (T) -> Boolean): List<T> = synchronized(items) {
        items.filter(predicate).also { items.removeAll(it) }
    }
}
