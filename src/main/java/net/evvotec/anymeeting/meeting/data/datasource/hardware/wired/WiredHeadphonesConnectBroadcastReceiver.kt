/*
 * Base receiver that listens for ACTION_HEADSET_PLUG broadcasts and reports plugged or unplugged
 * to a subclass hook. The registered flag makes repeated register or unregister calls no-ops. If
 * registration throws, the flag stays false, so a later register tries again.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.wired

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import net.evvotec.logger.LoggerFactory

abstract class WiredHeadphonesConnectBroadcastReceiver : BroadcastReceiver() {

    private val logger = LoggerFactory.createLogger(
        "WiredHeadPhonesConnectBroadcastReceiver",
        "UI"
    )

    private var registered = false
    fun register(context: Context) {
        if (!registered) {
            try {
                val intentFilter = IntentFilter()
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
                context.registerReceiver(this, intentFilter)
                registered = true
            } catch (e: Exception) {
                logger.w("wired headphones receiver not registered", e)
            }
        }
    }

    fun unregister(context: Context) {
        if (registered) {
            // Only reached after a successful register, so Android is never asked to unregister a
            // receiver it does not hold.
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_HEADSET_PLUG) {
            return
        }
        // A missing "state" extra yields -1, which, like any value other than 0 or 1, is ignored.
        when (intent.getIntExtra("state", -1)) {
            0 /* unplugged */-> onPlugStateChanged(false)
            1 /* plugged */-> onPlugStateChanged(true)
        }
    }

    abstract fun onPlugStateChanged(plugged: Boolean)
}
