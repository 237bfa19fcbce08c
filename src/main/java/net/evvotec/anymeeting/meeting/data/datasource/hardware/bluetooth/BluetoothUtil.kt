/*
 * Manages Bluetooth HEADSET and A2DP profile proxies so that call audio can be routed to a
 * headset. connect registers the broadcast receiver and asks the adapter for proxies, and each
 * proxy that arrives in onServiceConnected is wrapped into the shared bluetoothProfiles list.
 * Receiver events update a wrapper, then either start the connected profile through
 * retryConnection or stop every profile through resetProfiles. Wrapper callbacks into
 * onProfileStateChanged drive a bounded retry that ends in onDisconnected. After each change the
 * listener is told whether a communication device is available, and release undoes connect.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.bluetooth.A2dpProfileWrapper
import app.bluetooth.BaseBluetoothProfileWrapper
import app.bluetooth.HeadsetProfileWrapper
import net.evvotec.anymeeting.meeting.data.datasource.hardware.wired.WiredHeadphonesConnectBroadcastReceiver
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import java.util.Collections

internal class BluetoothUtil(
    private val context: Context,
    private val audioManager: AudioManager
) : BluetoothProfile.ServiceListener, BaseBluetoothProfileWrapper.ProfileCallback {

    private val logger: AppLogger = LoggerFactory.createLogger(LOG_TAG, "UI")
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Synchronized list. Iteration still takes its lock explicitly, because the list's own locking
     * covers single calls only.
     */
    private val bluetoothProfiles: MutableList<BaseBluetoothProfileWrapper> =
        Collections.synchronizedList(mutableListOf())
    /**
     * reconnectPending enables retries in onProfileStateChanged. retryCount counts them and is
     * cleared only by resetProfiles or retryConnection(true).
     */
    private var reconnectPending = false
    private var retryCount = 0
    private var listener: ConnectionListener? = null

    private val connectionReceiver: BluetoothConnectBroadcastReceiver =
        object : BluetoothConnectBroadcastReceiver() {
            override fun onProfileStateChanged(
                profileType: Int,
                connected: Boolean,
                bluetoothDevice: BluetoothDevice?
            ) {
                // The wrapper is updated before notifying, so the listener sees the new device
                // state. A connect starts a profile without clearing retryCount, and a disconnect
                // stops all of them.
                findProfile(profileType)?.updateDevice(bluetoothDevice, connected)
                notifyListener()
                if (connected) {
                    retryConnection(false)
                } else {
                    resetProfiles()
                }
            }
        }

    fun findConnectedProfile(): BaseBluetoothProfileWrapper? {
        // Headset is checked before A2DP, so it wins when both have an active device. Proxies that
        // have not connected are null and are skipped.
        return with(arrayOf(findProfile(BluetoothProfile.HEADSET), findProfile(BluetoothProfile.A2DP))) {
            this.firstOrNull { it?.hasActiveDevice() == true }
        }
    }

    fun hasCommunicationDevice(): Boolean {
        // From Android 12 the AudioManager's communication device list is consulted. Earlier
        // versions fall back to the union of devices connected across the wrapped proxies.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.availableCommunicationDevices.any { device ->
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            }
        } else {
            val communicationDevices = mutableSetOf<BluetoothDevice>()
            synchronized(bluetoothProfiles) {
                bluetoothProfiles.forEach { profile ->
                    communicationDevices.addAll(profile.connectedDevices)
                }
            }
            communicationDevices.isNotEmpty()
        }
    }

    fun connect(listener: ConnectionListener) : Boolean {
        this.listener = listener
        connectionReceiver.register(context)
        // Returns true if at least one proxy request was accepted. With no adapter the let yields
        // null and the result is false. The headset proxy is requested only when SCO is available
        // off call, and a request that throws counts as refused.
        return bluetoothAdapter?.let { adapter ->
            val a2dp = try {
                adapter.getProfileProxy(context, this, BluetoothProfile.A2DP)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            val headset = if (audioManager.isBluetoothScoAvailableOffCall) {
                try {
                    adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET)
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else false
            headset || a2dp
        } == true
    }

    fun retryConnection(reset: Boolean) {
        if (reset) retryCount = 0
        reconnectPending = true
        // Starts only a profile that has an active device. If none has one, nothing starts, but
        // reconnectPending stays set.
        findConnectedProfile()?.let { profile ->
            logger.d("BT Reconnect retry №$retryCount")
            try {
                profile.start(audioManager)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun resetProfiles() {
        // Retry state is cleared first, so a later onProfileStateChanged reporting no device does
        // not schedule another retry.
        retryCount = 0
        reconnectPending = false
        synchronized(bluetoothProfiles) {
            bluetoothProfiles.forEach { it.stop(audioManager, true) }
        }
    }

    fun release() {
        listener = null
        connectionReceiver.unregister(context)
        resetProfiles()
        bluetoothProfiles.clear()
        notifyListener()
    }

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        when (profile) {
            BluetoothProfile.HEADSET -> (proxy as? BluetoothHeadset)?.apply {
                bluetoothProfiles.add(HeadsetProfileWrapper(context, this@apply, this@BluetoothUtil))
            }
            BluetoothProfile.A2DP -> (proxy as? BluetoothA2dp)?.apply {
                bluetoothProfiles.add(A2dpProfileWrapper(context, this@apply, this@BluetoothUtil))
            }
        }
        notifyListener()
    }

    override fun onServiceDisconnected(profile: Int) {
        findProfile(profile)?.let { profileWrapper ->
            reconnectPending = false
            profileWrapper.stop(audioManager, true)
            bluetoothProfiles.remove(profileWrapper)
        }
        notifyListener()
    }

    override fun onDisconnected() {
        listener?.onDisconnected()
    }

    // Retries a limited number of times while a reconnect is pending, then reports a disconnect
    override fun onProfileStateChanged(profileType: Int, communicationDevice: Boolean) {
        if (!communicationDevice && reconnectPending) {
            // Post-increment: with RECONNECT_RETRY_COUNT 2, counts 0 and 1 each retry (leaving the
            // count at 2), and the third loss calls onDisconnected. The failing profile is stopped
            // before retryConnection starts whichever profile still has an active device.
            if (retryCount++ < RECONNECT_RETRY_COUNT) {
                findProfile(profileType)?.stop(audioManager, false)
                retryConnection(false)
            } else onDisconnected()
        }
    }

    private fun notifyListener() {
        listener?.onConnectionStateChanged(hasCommunicationDevice())
    }

    /**
     * Returns the first wrapper of that type, or null if that proxy has not connected or was
     * removed.
     */
    private fun findProfile(profileType: Int): BaseBluetoothProfileWrapper? {
        synchronized(bluetoothProfiles) {
            return bluetoothProfiles.find { it.profileType == profileType }
        }
    }

    /**
     * Lets callers register their own receivers with this class's context.
     */
    fun registerReceiver(receiver: BluetoothConnectBroadcastReceiver) {
        receiver.register(context)
    }

    fun unregisterReceiver(receiver: BluetoothConnectBroadcastReceiver) {
        receiver.unregister(context)
    }

    fun registerReceiver(receiver: WiredHeadphonesConnectBroadcastReceiver) = receiver.register(context)

    fun unregisterReceiver(receiver: WiredHeadphonesConnectBroadcastReceiver) = receiver.unregister(context)

    interface ConnectionListener {
        fun onConnectionStateChanged(connected: Boolean)
        fun onDisconnected()
    }

    private companion object {
        private const val RECONNECT_RETRY_COUNT = 2
        private const val LOG_TAG = "BluetoothUtil"
    }

}
