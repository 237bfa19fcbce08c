/*
 * Extension helpers that change the attendee set held in a MutableStateFlow. Each helper goes
 * through update, which reruns the transform if another writer changed the value in between, so a
 * transform can run more than once. Matching is by equality in replaceInList and by predicate in
 * updateWhere.
 */
package net.evvotec.anymeeting.janus.data.model.attendee

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import state.AttendeeSetState

fun <T> MutableStateFlow<AttendeeSetState<T>>.addToList(item: T) = update { attendees ->
    attendees.add(item)
}

fun <T> MutableStateFlow<AttendeeSetState<T>>.replaceInList(item: T, new: (T) -> T) = update { attendees ->
    attendees.replace(comparator = { it == item }, new = new)
}

fun <T> MutableStateFlow<AttendeeSetState<T>>.updateWhere(predicate: (T) -> Boolean, new: (T) -> Unit) = update { attendees ->
    attendees.update(predicate, new)
}
