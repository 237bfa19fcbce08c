/*
 * Samples WebRTC stats for every connection returned by getConnectionsList on each run of a
 * CoroutineTimer while the observed Lifecycle is resumed, and passes the mapped result to
 * onMediaStatsUpdated. Each sample is mapped together with the one before it, kept in
 * previousStats. onDisconnected clears previousStats on pause, so the first sample after a resume
 * is mapped against an empty map.
 */
package net.evvotec.anymeeting.janus.janus.rtc.timers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import net.evvotec.anymeeting.janus.data.mapper.CoroutineScopeProvider
import net.evvotec.anymeeting.janus.data.model.stats.ConnectionStatsReport
import net.evvotec.anymeeting.janus.janus.rtc.connection.ConnectionStats
import net.evvotec.anymeeting.janus.util.CoroutineTimer
import am.webrtc.RTCStatsReport

abstract class CallStatsTimer(
    parentScope: CoroutineScope,
    private val mapper: CoroutineScopeProvider,
) : LifecycleObserver {

    private val coroutineTimer = CoroutineTimer(parentScope, 1000L, true, "CallStatsTimer")
    private var previousStats = mapOf<ConnectionStats, RTCStatsReport>()

    abstract fun getConnectionsList(): List<ConnectionStats>
    abstract fun onMediaStatsUpdated(report: ConnectionStatsReport)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onConnected() {
        coroutineTimer.start {
            try {
                val stats = getConnectionsList().mapNotNull {
                    // If a connection's getStats takes longer than 5000 ms, the timeout yields
                    // null and that connection is left out of this sample, so one slow connection
                    // cannot stall the whole tick.
                    val report = withTimeoutOrNull(5000L) { it.getStats() }
                    if (report != null) {
                        it to report
                    } else {
                        null
                    }
                }.toMap()
                onMediaStatsUpdated(mapper.mapStats(stats, previousStats, 10000L))
                // Stored only after mapping, so the next tick compares against this snapshot.
                previousStats = stats
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure cancels the timer, and only onConnected starts it again.
                coroutineTimer.cancel()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDisconnected() {
        coroutineTimer.cancel()
        previousStats = mapOf()
    }
}
