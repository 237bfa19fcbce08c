/*
 * Turns Bluetooth headset and A2DP connection-state broadcasts into one abstract callback,
 * onProfileStateChanged, which subclasses implement. A flag guards register and unregister, so
 * repeated calls neither register twice nor unregister a receiver that is not registered; both
 * should be given the same context. onReceive reads the device and connected state from the intent
 * and then dispatches by action.
 */
package net.evvotec.anymeeting.data.datasource.hardware.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

public abstract class BluetoothConnectBroadcastReceiver extends BroadcastReceiver {
    /**
     * True between a successful register and the next unregister, which makes repeated calls to
     * either method no-ops.
     */
    private boolean registered = false;

    public final void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public final void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public abstract void onProfileStateChanged(int profile, boolean isConnected, @Nullable BluetoothDevice device);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra defaults to 0, so only an explicit STATE_CONNECTED counts as
        // connected; connecting and disconnecting states report false.
        BluetoothDevice device = intent != null
            ? (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            : null;
        boolean isConnected = intent != null
            ? intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_CONNECTED
            : false;
        String action = intent != null ? intent.getAction() : null;
        if (action == null) return;
        // Any other action ends here without a callback.
        switch (action) {
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                onProfileStateChanged(BluetoothProfile.HEADSET, isConnected, device);
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                onProfileStateChanged(BluetoothProfile.A2DP, isConnected, device);
                break;
        }
    }
}
