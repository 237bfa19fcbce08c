/*
 * Registers every source with one handler that tells event-wrapped values from plain ones. Plain
 * non-null values go through update. Results are emitted with setValue, so the sources and update
 * must run on the main thread.
 */
package combine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event

/**
 * Maps what its sources emit (or a value given to [update]) through [transform] and emits each
 * non-null result as a one-shot event. A source's one-shot event is consumed only when the
 * transform yields a result, so other observers still get the events this one does not use.
 */
class CombinedLiveData<R, T>(
    sources: Array<LiveData<*>>,
    private val transform: T.() -> R?
) : MediatorLiveData<Event<R>>() {

    init {
        @Suppress("UNCHECKED_CAST")
        sources.forEach { source -> addSource(source as LiveData<Any?>) { onSourceChanged(it) } }
    }

    fun update(value: T) {
        value.transform()?.let { setValue(Event(it)) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onSourceChanged(value: Any?) {
        if (value is Event<*>) {
            val event = value as Event<T>
            if (event.hasBeenHandled()) return
            // peekContent tries the transform without consuming the event; only a non-null result
            // marks it handled, and that result is wrapped in a fresh event.
            event.peekContent().transform()?.let { result ->
                event.getContentIfNotHandled()
                setValue(Event(result))
            }
        } else if (value != null) {
            update(value as T)
        }
    }
}
