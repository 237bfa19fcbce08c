/*
 * Relays an event source's values only while this mediator has active observers.
 */
package net.evvotec.anymeeting.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event

class ActiveEventMediator<T>(data: LiveData<Event<T>>) : MediatorLiveData<Event<T>>() {
    private var active = false

    init {
        addSource(data) { event ->
            if (active) {
                value = event
            }
        }
    }

    override fun onActive() {
        super.onActive()
        // Set after super.onActive() re-plugs the source, so a value the source gained while
        // inactive, delivered during that re-plug, is dropped.
        active = true
    }

    override fun onInactive() {
        super.onInactive()
        active = false
    }
}
