/*
 * Holds CoroutineTimers by key so a caller can replace, cancel or drop one, and cancels all of
 * them when the observed Lifecycle reaches ON_STOP.
 */
package net.evvotec.anymeeting.janus.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import logging.util.Logger

class TimerStorage<T> : LifecycleObserver {
    private val timers = mutableMapOf<T, CoroutineTimer>()

    fun add(key: T, timer: CoroutineTimer) {
        synchronized(timers) {
            // A timer already stored under the same key is cancelled first. The nested lock taken
            // in remove is fine because JVM monitors are reentrant.
            stopAndRemove(key)
            timers[key] = timer
        }
    }

    fun remove(key: T): CoroutineTimer? {
        return synchronized(timers) {
            timers.remove(key)
        }
    }

    fun stopAndRemove(key: T) {
        remove(key)?.let {
            Logger.log("Cancelled scheduled timer: $key")
            it.cancel()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopAll() {
        synchronized(timers) {
            Logger.log("stopAll timers")
            timers.removeWhere { key, ref ->
                Logger.log("Cancelled scheduled timer: $key")
                ref.cancel()
                true
            }
        }
    }
}
