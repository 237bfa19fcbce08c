/*
 * LiveData operators: coroutine debouncing, mediator source changes deferred to the main thread,
 * distinct setting, and thin wrappers over Transformations.
 */
package net.evvotec.anymeeting.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.livedata3.Event

/**
 * Posts the latest value only after no newer value arrived within [timeoutMillis].
 */
fun <T : Any> LiveData<T>.debounce(timeoutMillis: Long): MediatorLiveData<T> {
    val result = MediatorLiveData<T>()
    val scope = CoroutineScope(Dispatchers.Default)
    var lastJob: Job? = null
    result.addSource(this) {
        // Cancelling the pending job restarts the wait: with timeout 300 and values at 0 ms and
        // 100 ms, only the second is posted, at 400 ms.
        lastJob?.cancel()
        lastJob = scope.launch {
            delay(timeoutMillis)
            // postValue is needed because this runs on a Default-dispatcher thread, not the main
            // thread.
            result.postValue(it)
        }
    }
    return result
}

internal fun <S> MediatorLiveData<S>.postAddSource(
    source: LiveData<S>,
    observer: Observer<S>
) {
    // Dispatchers.Main queues the launch, so the source is added on a later main-thread turn, not
    // before this call returns.
    CoroutineScope(Dispatchers.Main).launch {
        addSource(source, observer)
    }
}

internal fun <S> MediatorLiveData<S>.postRemoveSource(source: LiveData<S>) {
    CoroutineScope(Dispatchers.Main).launch {
        removeSource(source)
    }
}

fun <T> MutableLiveData<T>.setDistinctValue(newValue: T) {
    // Compared with equals, so an equal value leaves the LiveData untouched and its observers are
    // not notified.
    if (value != newValue) {
        this.value = newValue
    }
}

/**
 * Mirrors the distinct values of this LiveData through a mediator that keeps a count of the changes.
 */
fun <T> LiveData<T>.countChanges(): MediatorLiveData<T> {
    val result = MediatorLiveData<T>()
    var changedCount = 0

    result.addSource(distinctUntilChanged2()) { value ->
        result.value = value
        changedCount++
    }

    return result
}

fun <T, S> LiveData<T>.switchMap2(mapFunction: (T) -> LiveData<S>): LiveData<S> {
    return Transformations.switchMap(this) { mapFunction(it) }
}

fun <T> LiveData<T>.distinctUntilChanged2(): LiveData<T> {
    return Transformations.distinctUntilChanged(this)
}

val LiveData<Boolean>.booleanOrFalse: Boolean
    get() {
        // An unset or null value reads as false.
        return (value as Boolean?) ?: false
    }

fun <T, S> LiveData<T>.map2(mapFunction: (T) -> S): LiveData<S> {
    return Transformations.map(this) { mapFunction(it) }
}

fun <T, S> LiveData<T>.mapToMutable(mapFunction: (T) -> S): MutableLiveData<S> {
    return map2(mapFunction) as MutableLiveData<S>
}

fun <T : Any> LiveData<Event<T>>.toActiveEventMediator(): MediatorLiveData<Event<T>> = ActiveEventMediator(this)
