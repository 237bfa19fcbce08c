/*
 * Reports whether a phone call is in progress as a Flow of Booleans. Each collection of callsFlow
 * first emits the current call state, then registers this receiver and forwards phone-state and
 * outgoing-call broadcasts into the producer held in collector. Closing the flow unregisters the
 * receiver. Without a telephony manager or READ_PHONE_STATE permission, a constant false flow is
 * returned instead.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.call

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.call.monitor.PhoneStateProvider

internal class GsmCallsMonitor(
    private val context: Context,
    private val telephonyManager: TelephonyManager?
) : BroadcastReceiver(), PhoneStateProvider {

    private val logger: AppLogger = LoggerFactory.createLogger(LOG_TAG, "Service call connection")

    private val intentFilter: IntentFilter = IntentFilter().apply {
        addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        addAction(Intent.ACTION_NEW_OUTGOING_CALL)
    }

    /**
     * Producer that broadcasts are forwarded to. Registration happens only while it is null, so
     * the receiver is registered at most once at a time.
     */
    private var collector: ProducerScope<Boolean>? = null

    private val callsFlow: Flow<Boolean> = callbackFlow {
        send(isOffHook())
        startCollecting(this)
        awaitClose { stopCollecting() }
    }

    private fun startCollecting(channel: ProducerScope<Boolean>) {
        if (collector == null) {
            collector = channel
            context.registerReceiver(this, intentFilter)
        }
    }

    private fun stopCollecting() {
        if (collector != null) {
            context.unregisterReceiver(this)
            collector = null
        }
    }

    override fun getCallsFlow(): Flow<Boolean> {
        return if (telephonyManager == null || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) MutableStateFlow(false)
        else callsFlow
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        logger.d("onReceive [action:$action]")

        // Outgoing calls and OFFHOOK send true, IDLE sends false, and RINGING sends nothing.
        // trySend does not suspend and its result is ignored, so a value that cannot be buffered
        // is dropped.
        when (action) {
            Intent.ACTION_NEW_OUTGOING_CALL -> {
                collector?.trySend(true)
            }
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                when (intent?.getStringExtra(TelephonyManager.EXTRA_STATE)) {
                    TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                        collector?.trySend(true)
                    }
                    TelephonyManager.EXTRA_STATE_IDLE -> {
                        collector?.trySend(false)
                    }
                }
            }
        }
    }

    /**
     * Any state other than idle, including ringing, counts as a call. The initial value can
     * therefore be true, while later ringing broadcasts change nothing.
     */
    private fun isOffHook() : Boolean {
        return telephonyManager?.callState != TelephonyManager.CALL_STATE_IDLE
    }

    private companion object {
        private const val LOG_TAG = "GsmCallsMonitor"
    }
}
