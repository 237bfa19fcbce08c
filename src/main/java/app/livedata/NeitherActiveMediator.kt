/*
 * Emits true only while neither Boolean source is active. A source that has not emitted yet counts
 * as inactive, and each callback recomputes the result from both cached flags.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class NeitherActiveMediator(
    data: LiveData<Boolean>,
    data1: LiveData<Boolean>
) : MediatorLiveData<Boolean>() {
    private var firstActive = false
    private var secondActive = false

    init {
        addSource(data) { onFirstSourceChanged(it) }
        addSource(data1) { onSecondSourceChanged(it) }
    }

    fun onFirstSourceChanged(active: Boolean) {
        firstActive = active
        value = !firstActive && !secondActive
    }

    fun onSecondSourceChanged(active: Boolean) {
        secondActive = active
        value = !firstActive && !secondActive
    }
}
