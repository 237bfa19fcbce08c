/*
 * Helpers that wrap values in Event and move them through LiveData, with an observer that calls
 * onEvent only when getContentIfNotHandled returns content.
 */
package net.evvotec.anymeeting.extensions.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event

/**
 * A null receiver yields null rather than an Event.
 */
fun <T : Any> T?.toEvent() = this?.let { Event(it) }

inline fun <T : Any> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, crossinline onEvent: (T) -> Unit) {
    observe(owner) { it.getContentIfNotHandled()?.let { data -> onEvent(data) } }
}

fun <T : Any> MutableLiveData<Event<T>>.postEvent(value: T) {
    // postValue may be called from any thread, whereas setEvent must run on the main thread.
    postValue(value.toEvent())
}

fun <T : Any> MutableLiveData<Event<T>>.setEvent(value: T) {
    this.value = value.toEvent()
}
fun<T: Any>LiveData<T>.toEventSource(): MutableLiveData<Event<T>> = this.mapToMutable { Event(it) }

fun <T> LiveData<T>.toList(): LiveData<Collection<T>> = map2 { listOf(it) }
