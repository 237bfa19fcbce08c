/*
 * Keeps a server session alive by sending a SessionRequest for sessionId through JanusClient on
 * each run of a CoroutineTimer, between the observed Lifecycle's resume and pause. Any failed
 * request stops the timer, but only a timeout is reported through timeoutExceptionListener.
 */
package net.evvotec.anymeeting.janus.janus.rtc.timers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.session.SessionRequest
import net.evvotec.anymeeting.janus.util.CoroutineTimer

class KeepAliveTimer(
    parentScope: CoroutineScope,
    private val janus: JanusClient,
    private val sessionId: Long,
    private val timeoutExceptionListener: (() -> Unit)? = null,
) : LifecycleObserver {

    private val coroutineTimer = CoroutineTimer(parentScope, 29000L, true, "KeepAliveTimer")

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onConnected() {
        coroutineTimer.start {
            try {
                janus.request(
                    request = SessionRequest(sessionId),
                    clazz = Any::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                coroutineTimer.cancel()
                // Other errors stop the timer without notifying anyone.
                if (e is TimeoutCancellationException) {
                    timeoutExceptionListener?.invoke()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDisconnected() {
        coroutineTimer.cancel()
    }
}
