/*
 * Debounces LiveData changes: each value cancels the pending coroutine held in the shared Ref and
 * starts a new delay, so only a value left unchanged for timeoutMillis reaches the mediator.
 */
package app.livedata3

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebounceObserver(
    val job: Ref.ObjectRef<Job>,
    val scope: CoroutineScope,
    val timeoutMillis: Long,
    val mediator: MediatorLiveData<Any?>
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        job.element?.cancel()
        // With timeoutMillis 300, values at 0 and 100 ms post only the second one, at about 400
        // ms; postValue allows posting from any dispatcher.
        job.element = scope.launch {
            delay(timeoutMillis)
            mediator.postValue(value)
        }
    }
}
