package app.livedata3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun <T> T.wrapEvent(): Event<T>? {
    return this?.let { Event(it) }
}

fun <T> LiveData<Event<T>>.observeEvents(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    // A null value (a pending event withdrawn) is skipped.
    this.observe(owner, { it?.contentIfNotHandled?.let(onEvent) })
}

@JvmName("observeEventsOf")
fun <T> observeEvents(liveData: LiveData<Event<T>>, owner: LifecycleOwner, onEvent: (T) -> Unit) =
    liveData.observeEvents(owner, onEvent)

fun <T> MutableLiveData<Event<T>>.postEvent(value: T) {
    this.postValue(value.wrapEvent())
}

fun <T> MutableLiveData<Event<T>>.setEvent(value: T) {
    this.value = value.wrapEvent()
}

fun <T> LiveData<T>.toEventLiveData(): MutableLiveData<Event<T>> {
    return this.mapMutable { Event(it) }
}


fun <T> LiveData<T>.toCollectionLiveData(): LiveData<Collection<T>> {
    return mapTo { listOf(it) }
}
