/*
 * Extensions that swap a state flow's set for a changed copy through update, which retries the
 * change if another writer set the value first.
 */
package attendee

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

fun <T> MutableStateFlow<ImmutableSet<T>>.removeItem(item: T) =
    update { it.without(item) }


fun <T> MutableStateFlow<ImmutableSet<T>>.replaceItem(item: T, transform: (T) -> T) =
    update { it.replace(predicate = { it == item }, transform) }


fun <T> MutableStateFlow<ImmutableSet<T>>.updateItem(
    predicate: (T) -> Boolean,
    transform: (T) -> Unit,
) = update { state -> state.update(predicate, transform) }
