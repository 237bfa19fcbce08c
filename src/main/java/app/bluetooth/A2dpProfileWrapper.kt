/*
 * Adapts the A2DP profile to the shared wrapper. startAudio and stopAudio do nothing, so the base
 * timer only waits, and a device counts as active while the profile reports it is playing.
 */
package app.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context

internal class A2dpProfileWrapper(
    context: Context,
    private val a2dpProfile: BluetoothA2dp,
    callback: BaseBluetoothProfileWrapper.ProfileCallback
) : BaseBluetoothProfileWrapper(context, a2dpProfile, callback) {

    /**
     * Runs after a2dpProfile is assigned, which isDeviceActive needs.
     */
    init {
        selectActiveDevice()
    }

    override val profileType: Int = BluetoothProfile.A2DP

    override fun startAudio() = Unit
    override fun stopAudio() = Unit

    override fun isDeviceActive(device: BluetoothDevice?): Boolean {
        return device != null && a2dpProfile.isA2dpPlaying(device)
    }

}
