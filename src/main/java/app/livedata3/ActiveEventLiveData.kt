/*
 * Republishes each event from the wrapped source only while this mediator has active observers;
 * events that arrive while it is inactive are dropped, not kept for later.
 */
package app.livedata3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class ActiveEventLiveData<T> constructor(data: LiveData<Event<T>>) :
  MediatorLiveData<Event<T>>() {
  private var active = false

  init {
    addSource(data) { dispatchIfActive(this, it) }
  }

  override fun onActive() {
    super.onActive()
    active = true
  }

  override fun onInactive() {
    super.onInactive()
    active = false
  }

  companion object {
    fun <T> dispatchIfActive(liveData: ActiveEventLiveData<T>, event: Event<T>) {
      if (liveData.active) {
        // A single value assignment, so it must run on the main thread, as addSource callbacks do.
        liveData.value = event
      }
    }

  }
}
