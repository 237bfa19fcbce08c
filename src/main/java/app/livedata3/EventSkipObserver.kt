/*
 * Feeds values to a mediator after skipping a number of them, keeping the count in an IntRef that
 * lasts across calls.
 */
package app.livedata3

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

// Passes a value on only once more than `threshold` values arrived; null resets the count and is always passed on.
class EventSkipObserver(
    val counter: Ref.IntRef,
    val threshold: Int,
    val mediator: MediatorLiveData<Any?>
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // With threshold 2, values a, b, c forward only c; a following null resets the count to 0.
        if (value == null) counter.element = 0 else counter.element++
        if (value == null || counter.element > threshold) mediator.value = value
    }
}
