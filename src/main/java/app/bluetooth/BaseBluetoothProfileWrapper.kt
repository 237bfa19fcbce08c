/*
 * Wraps one Bluetooth profile so that an audio route can be started, retried and torn down, with
 * each change reported to a ProfileCallback. On construction it takes the profile's connected
 * devices that pass NonAudioDeviceFilter, and subclasses then pick an active device with
 * selectActiveDevice. start registers a broadcast receiver and runs a five-second timer that calls
 * startAudio on each tick until a connected broadcast arrives or the timer ends; stop undoes both.
 * The timer, the receiver and start/stop all share the pending and started flags, and those flags
 * decide which callback fires.
 */
package app.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.CountDownTimer
import net.evvotec.logger.LoggerFactory

internal abstract class BaseBluetoothProfileWrapper(
    private val context: Context,
    btProfile: BluetoothProfile,
    private val callback: ProfileCallback?
) {

    private companion object {
        @Deprecated("")
        private val nonAudioDeviceFilter: (BluetoothDevice) -> Boolean =
            NonAudioDeviceFilter
    }

    /**
     * Insertion-ordered set (LinkedHashSet), so selectActiveDevice walks the devices in the order
     * they were added.
     */
    val connectedDevices: MutableSet<BluetoothDevice>
    var activeDevice: BluetoothDevice? = null
        private set
    private val receiver: ConnectionStateReceiver

    /**
     * pending is true while the retry timer runs, and started is true once audio counts as
     * connected. start checks both, so a second call does not restart the timer.
     */
    private var pending = false
    private var started = false
    private val logger = LoggerFactory.createLogger("BaseBluetoothProfileWrapper", "UI")

    /**
     * Ticks every 1000 ms over 5000 ms, so startAudio is tried about five times.
     */
    private val timer = object : CountDownTimer(5000, 1000) {

        override fun onFinish() {
            pending = false
            // For A2DP, startAudio does nothing, so reaching the end with an active device counts
            // as success. For other profiles, started is reported as it stands.
            if (profileType == BluetoothProfile.A2DP && hasActiveDevice()) {
                started = true
            }
            notifyConnectionState(started)
        }

        override fun onTick(millisUntilFinished: Long) {
            if (pending) {
                // A failing startAudio ends the retries at once and reports onDisconnected instead
                // of a state change.
                try {
                    startAudio()
                } catch (e: NullPointerException) {
                    cancel()
                    pending = false
                    started = false
                    notifyDisconnected()
                } catch (e: SecurityException) {
                    cancel()
                    pending = false
                    started = false
                    notifyDisconnected()
                }
            }
        }
    }

    init {
        val devices = btProfile.connectedDevices
        // Runs in the base constructor, before subclass properties are set, so it only filters
        // here; subclass init blocks choose the active device.
        connectedDevices = devices.filter(nonAudioDeviceFilter).toCollection(LinkedHashSet<BluetoothDevice>())
        receiver = ConnectionStateReceiver()
    }

    /**
     * On add, a null or filtered-out device is ignored. On remove, an absent device changes
     * nothing. In both cases the active device is chosen again afterwards.
     */
    @Synchronized
    fun updateDevice(device: BluetoothDevice?, added: Boolean) {
        if (added) {
            if ((device != null) && nonAudioDeviceFilter.invoke(device)) {
                connectedDevices.add(device)
            }
        } else {
            connectedDevices.remove(device)
        }
        selectActiveDevice()
    }

    @Synchronized
    protected fun selectActiveDevice() {
        activeDevice = null
        if (connectedDevices.isNotEmpty()) {
            for (connectedDevice in connectedDevices) {
                activeDevice = connectedDevice
                if (isDeviceActive(activeDevice)) {
                    break
                }
            }
        }
    }

    /**
     * With no active device this only registers the receiver. Otherwise it starts the timer unless
     * a try is already pending or audio has already started.
     */
    open fun start(audioManager: AudioManager) {
        receiver.register(context)
        if (hasActiveDevice()) {
            if (!pending && !started) {
                pending = true
                this.timer.start()
            }
        }
    }

    /**
     * Clears both flags whether or not start ran. The callback hears "inactive" only when
     * notifyCallback is true.
     */
    open fun stop(audioManager: AudioManager, notifyCallback: Boolean) {
        receiver.unregister(context)
        if (pending) {
            timer.cancel()
        }
        stopAudio()
        started = false
        pending = false
        if (notifyCallback) {
            this.callback?.onProfileStateChanged(profileType, false)
        }
    }

    fun hasActiveDevice(): Boolean {
        return activeDevice != null
    }

    abstract val profileType: Int

    @Throws(NullPointerException::class, SecurityException::class)
    abstract fun startAudio()
    abstract fun stopAudio()
    abstract fun isDeviceActive(device: BluetoothDevice?): Boolean

    override fun toString(): String {
        return StringBuilder("Profile: ").append(
            when (profileType) {
                BluetoothProfile.HEADSET -> "Headset"
                BluetoothProfile.A2DP -> "A2dp"
                else -> "Unknown"
            }
        ).append(", has device: ").append(hasActiveDevice()).append(", is started:")
            .append(started)
            .toString()
    }

    interface ProfileCallback {

        fun onProfileStateChanged(profileType: Int, active: Boolean)
        fun onDisconnected()

    }

    private inner class ConnectionStateReceiver : BroadcastReceiver() {

        /**
         * Makes register and unregister idempotent, so start and stop may each run more than once.
         */
        private var registered = false

        fun register(context: Context) {
            if (!registered) {
                val filter = IntentFilter()
                // The headset wrapper listens for audio state changes; every other profile listens
                // for A2DP connection state changes.
                filter.addAction(
                    if (profileType == BluetoothProfile.HEADSET) BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED
                    else BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
                )
                context.registerReceiver(this, filter)
                registered = true
            }
        }

        fun unregister(context: Context) {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED, BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state =
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 10)
                    logger.d("Bluetooth device state: $state")

                    when (state) {
                        // A connected broadcast ends the retry window early and reports active.
                        BluetoothProfile.STATE_CONNECTED, BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                            timer.cancel()
                            started = true
                            pending = false
                            notifyConnectionState(true)
                        }
                        BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTING, BluetoothHeadset.STATE_AUDIO_CONNECTING -> {
                            started = false
                        }
                        BluetoothProfile.STATE_DISCONNECTED, BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                            started = false
                            // While a retry is pending, a disconnect is not reported; the timer's
                            // onFinish reports the outcome instead.
                            if (!pending) {
                                notifyConnectionState(false)
                            }
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * Lets through devices whose class is unknown and rejects only those whose major device class
     * equals 1792.
     */
    private object NonAudioDeviceFilter : (BluetoothDevice) -> Boolean {
        override fun invoke(device: BluetoothDevice): Boolean {
            val majorDeviceClass = device.bluetoothClass?.majorDeviceClass ?: return true
            return majorDeviceClass != 1792
        }
    }

    private fun notifyConnectionState(active: Boolean) {
        callback?.onProfileStateChanged(profileType, active)
    }

    private fun notifyDisconnected() {
        callback?.onDisconnected()
    }

}
