/*
 * Receives Bluetooth adapter and headset/A2DP connection broadcasts and reduces each one to a
 * profile type, a connected flag and an optional device, which it passes to the subclass's
 * onProfileStateChanged. Registration is guarded by a flag, so repeated register or unregister
 * calls are no-ops, and the two must be balanced for the same context.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal abstract class BluetoothConnectBroadcastReceiver : BroadcastReceiver() {
    private var registered: Boolean = false

    fun register(context: Context) {
        if (!registered) {
            val intentFilter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            }
            context.registerReceiver(this, intentFilter)
            registered = true
        }
    }

    fun unregister(context: Context) {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    /**
     * Final, so subclasses cannot change how intents are mapped. Actions not matched by the when
     * fall through and notify nothing.
     */
    final override fun onReceive(context: Context, intent: Intent?) {
        val bluetoothDevice: BluetoothDevice? =
            intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        // Every action reads BluetoothProfile.EXTRA_STATE. A missing extra or a null intent yields
        // false, so only an explicit STATE_CONNECTED counts as connected.
        val connected = intent?.getIntExtra(
            BluetoothProfile.EXTRA_STATE,
            BluetoothProfile.STATE_DISCONNECTED
        ) == BluetoothProfile.STATE_CONNECTED

        when (intent?.action) {
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                onProfileStateChanged(BluetoothProfile.HEADSET, connected, bluetoothDevice)
            }
            BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                onProfileStateChanged(BluetoothProfile.A2DP, connected, bluetoothDevice)
            }
            // Adapter on/off changes are reported under the HEADSET profile type, with the
            // connected flag computed the same way as for the profile actions.
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                onProfileStateChanged(BluetoothProfile.HEADSET, connected, bluetoothDevice)
            }
        }
    }

    abstract fun onProfileStateChanged(
        profileType: Int,
        connected: Boolean,
        bluetoothDevice: BluetoothDevice?
    )
}
