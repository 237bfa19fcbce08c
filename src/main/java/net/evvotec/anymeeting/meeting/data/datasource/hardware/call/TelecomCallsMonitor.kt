/*
 * Turns Android call-state callbacks into a Flow of booleans that is true while a call is
 * off-hook, on API S and above. When collection of callsFlow starts, this object registers itself
 * as a TelephonyCallback on the main executor. When that collector closes, it unregisters. The
 * producer field links each callback to the collector that registered it. Without a telephony
 * manager or the READ_PHONE_STATE permission, a constant false flow is returned instead.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.call

import ab.CallsMonitor
import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import d5.PermissionUtils
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import net.evvotec.logger.LoggerFactory

@TargetApi(Build.VERSION_CODES.S)
class TelecomCallsMonitor(
    private val context: Context,
    private val telephonyManager: TelephonyManager?
) : TelephonyCallback(), TelephonyCallback.CallStateListener, CallsMonitor {

    private val logger = LoggerFactory.createLogger(
        "TelecomCallsMonitor",
        "Service call connection"
    )

    /**
     * Channel of the collector that registered the callback, or null while no callback is
     * registered; a second concurrent collector is not stored here and receives no values.
     */
    private var producer: ProducerScope<Boolean>? = null

    private fun register(send: ProducerScope<Boolean>) {
        if (producer == null) {
            producer = send
            telephonyManager?.registerTelephonyCallback(context.mainExecutor, this)
        }
    }

    private fun unregister(send: ProducerScope<Boolean>) {
        // Guarded so only the registered collector's close unregisters the listener.
        if (producer === send) {
            telephonyManager?.unregisterTelephonyCallback(this)
            producer = null
        }
    }


    private val callsFlow: Flow<Boolean> = callbackFlow {
        register(this)
        awaitClose {
            unregister(this)
        }
    }

    override fun getCallsFlow(): Flow<Boolean> {
        return if (telephonyManager == null ||
            !PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE)
        ) {
            MutableStateFlow(false)
        } else {
            callsFlow
        }
    }

    override fun onCallStateChanged(state: Int) {
        val stateString = when (state) {
            TelephonyManager.CALL_STATE_RINGING -> "ringing"
            TelephonyManager.CALL_STATE_OFFHOOK -> "offhook"
            else -> "idle"
        }
        logger.d("onCallStateChanged $stateString")
        // trySend does not suspend inside the callback; ringing and idle both emit false.
        producer?.trySend(
            state == TelephonyManager.CALL_STATE_OFFHOOK
        )
    }
}
