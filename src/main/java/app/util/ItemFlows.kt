/*
 * Operators for flows that emit whole collections. They pass on lists only when the items change,
 * map each item, or call actions for items that appear or disappear between emissions. Each
 * collector keeps its own memory of the previous emission.
 */
package app.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Flows of item collections (connections of a meeting manager): each emission is compared with
 * the previous one of the same collection.
 */

/** The items as a list, passed on only when the items themselves change. */
fun <T> Flow<Collection<T>>.distinctItems(): Flow<List<T>> = map { it.toList() }.distinctUntilChanged()

/** Maps every item of each emitted collection. */
fun <T, R> Flow<Collection<T>>.mapEach(transform: (T) -> R): Flow<List<R>> = map { items -> items.map(transform) }

/** Calls action once for every item that was not in the previous emission. */
fun <T> Flow<Collection<T>>.forEachNew(action: suspend (T) -> Unit): Flow<Collection<T>> {
    // flow {} runs its block anew for each collector, so every collector has its own previous set.
    return flow {
        // The set starts empty, so every item of the first emission counts as new.
        var previous: Set<T> = emptySet()
        emitAll(this@forEachNew.onEach { items ->
            val new = items.filter { it !in previous }
            // The set is replaced on each emission, so an item that leaves and comes back counts
            // as new again. For example, [a,b] gives a and b, [b,c] gives c, and [a] gives a.
            previous = items.toSet()
            // The actions run before the emission passes downstream, because onEach waits for
            // them.
            new.forEach { action(it) }
        })
    }
}

/** Calls action with the items added and removed since the previous emission. */
fun <T> Flow<Collection<T>>.onItemsChanged(action: suspend (added: Set<T>, removed: Set<T>) -> Unit): Flow<Collection<T>> {
    return flow {
        var previous: Set<T> = emptySet()
        emitAll(this@onItemsChanged.onEach { items ->
            val current = items.toSet()
            // For example, previous {a,b} and current {b,c} give added {c} and removed {a}.
            // Duplicate items collapse in toSet.
            val added = current - previous
            val removed = previous - current
            previous = current
            // The action runs on every emission, even when both sets are empty.
            action(added, removed)
        })
    }
}
