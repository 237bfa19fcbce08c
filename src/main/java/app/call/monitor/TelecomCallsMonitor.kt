/*
 * Turns telephony call-state callbacks into a Flow of booleans that are true while the phone is
 * off-hook. Each collection of callsFlow registers this object as the callback and unregisters it
 * when collection ends. With no TelephonyManager, it emits one false and completes.
 */
package app.call.monitor

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import net.evvotec.logger.LoggerFactory

@TargetApi(Build.VERSION_CODES.S)
class TelecomCallsMonitor(private val context: Context, private val telephonyManager: TelephonyManager?) :
    TelephonyCallback(),
    TelephonyCallback.CallStateListener,
    PhoneStateProvider {

    private val logger = LoggerFactory.createLogger(
        "TelecomCallsMonitor",
        "Service call connection",
    )

    private var callStateSender: ProducerScope<Boolean>? = null

    override fun onCallStateChanged(state: Int) {
        logger.d("onCallStateChanged $state")
        // Only OFFHOOK maps to true; RINGING and IDLE both send false. Nothing is sent while no
        // collection is active.
        callStateSender?.trySend(state == TelephonyManager.CALL_STATE_OFFHOOK)
    }

    private val callsFlow = callbackFlow {
        fun registerCallback(scope: ProducerScope<Boolean>) {
            // Only the first active collection registers. An overlapping one leaves the existing
            // sender in place.
            if (callStateSender != null) return
            callStateSender = scope
            // Callbacks run on the main thread.
            telephonyManager?.registerTelephonyCallback(context.mainExecutor, this@TelecomCallsMonitor)
        }

        fun unregisterCallback() {
            // Identity check: only the collection that registered unregisters, so closing an
            // overlapping one does not affect the first.
            if (callStateSender !== this) return
            telephonyManager?.unregisterTelephonyCallback(this@TelecomCallsMonitor)
            callStateSender = null
        }

        registerCallback(this)
        awaitClose { unregisterCallback() }
    }

    override fun getCallsFlow(): Flow<Boolean> {
        return if (telephonyManager != null) {
            callsFlow
        } else {
            flowOf(false)
        }
    }
}
