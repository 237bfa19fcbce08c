/*
 * Tracks the connected Bluetooth devices for one profile and runs a timed connection attempt that
 * reports through listener callbacks. Connected devices, minus wearables, are kept in insertion
 * order, and one is chosen as active. startListening registers a receiver for the profile's state
 * broadcast. If a device is active and no attempt is pending or done, it starts a five-second
 * timer that calls connectProfile about once a second. A connected broadcast cancels the timer and
 * reports success; otherwise the timer's expiry reports the result. Subclasses supply the profile
 * type, device usability and the connect and disconnect actions.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothClass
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

abstract class BaseBluetoothProfileWrapper(
    private val context: Context,
    btProfile: BluetoothProfile,
    private val listener: ProfileListener?
) {

    companion object {
        /**
         * Devices with no Bluetooth class pass, because a null major class is not WEARABLE.
         */
        private val deviceFilter = { device: BluetoothDevice ->
            device.bluetoothClass?.majorDeviceClass != BluetoothClass.Device.Major.WEARABLE
        }
    }

    private val logger = LoggerFactory.createLogger("BaseBluetoothProfileWrapper", "UI")

    /**
     * Snapshot of the profile's devices at construction; later changes come only through
     * updateDeviceState.
     */
    private val connectedDevices = LinkedHashSet(btProfile.connectedDevices.filter { deviceFilter(it) })

    /**
     * Null until selectActiveDevice runs; within this class that happens only from
     * updateDeviceState.
     */
    var activeDevice: BluetoothDevice? = null
        private set

    /**
     * timerRunning marks an open retry window, and started marks that the profile is up. Both
     * decide whether startListening may begin a new attempt.
     */
    private var timerRunning = false
    private var started = false

    private val receiver = AudioStateReceiver()

    /**
     * A five-second window with a tick about once a second; each tick retries connectProfile.
     */
    private val timer = object : CountDownTimer(5000, 1000) {
        override fun onFinish() {
            timerRunning = false
            // At expiry, A2DP with an active device counts as started even without a broadcast.
            // Other profiles report whatever the receiver last set.
            if (profileType == BluetoothProfile.A2DP && hasActiveDevice()) {
                started = true
            }
            listener?.onProfileStateChanged(profileType, started)
        }

        override fun onTick(millisUntilFinished: Long) {
            if (timerRunning) {
                try {
                    connectProfile()
                } catch (e: NullPointerException) {
                    cancel()
                    timerRunning = false
                    started = false
                    listener?.onProfileLost()
                } catch (e: SecurityException) {
                    cancel()
                    timerRunning = false
                    started = false
                }
            }
        }
    }

    abstract fun isDeviceUsable(device: BluetoothDevice): Boolean

    abstract val profileType: Int

    fun hasActiveDevice(): Boolean {
        return activeDevice != null
    }

    @Synchronized
    fun updateDeviceState(device: BluetoothDevice?, isConnected: Boolean) {
        // On connect, null or wearable devices are ignored, and the set drops duplicates. Every
        // call then recomputes the active device.
        if (isConnected) {
            if (device != null && deviceFilter(device)) {
                connectedDevices.add(device)
            }
        } else {
            device?.let { connectedDevices.remove(it) }
        }

        selectActiveDevice()
    }

    open fun startListening(audioManager: AudioManager) {
        receiver.register(context)

        // A new attempt starts only with an active device and no running or finished attempt.
        if (hasActiveDevice() && !timerRunning && !started) {
            timerRunning = true
            timer.start()
        }
    }

    open fun stopListening(audioManager: AudioManager, notify: Boolean) {
        receiver.unregister(context)

        if (timerRunning) {
            timer.cancel()
        }
        // Called on every stop, even when no attempt was started. The flags are then cleared so
        // the next startListening can begin a fresh attempt.
        disconnectProfile()

        started = false
        timerRunning = false

        if (notify) {
            listener?.onProfileStateChanged(profileType, false)
        }
    }

    @Throws(NullPointerException::class, SecurityException::class)
    abstract fun connectProfile()

    abstract fun disconnectProfile()

    @Synchronized
    protected fun selectActiveDevice() {
        activeDevice = null

        // Takes the first usable device in insertion order. If none is usable, the last one
        // iterated stays active. For example, with [A, B, C] and only B usable, B wins; with none
        // usable, C.
        if (connectedDevices.size > 0) {
            val iterator = connectedDevices.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                activeDevice = device
                if (isDeviceUsable(device)) {
                    break
                }
            }
        }
    }

    /**
     * Example output: "Profile: A2dp, has device: true, is started:false".
     */
    final override fun toString(): String {
        return buildString {
            append("Profile: ")
            append(
                when (profileType) {
                    BluetoothProfile.HEADSET -> "Headset"
                    BluetoothProfile.A2DP -> "A2dp"
                    else -> "Unknown"
                }
            )
            append(", has device: ")
            append(hasActiveDevice())
            append(", is started:")
            append(started)
        }
    }

    private inner class AudioStateReceiver : BroadcastReceiver() {

        /**
         * The flag keeps repeated start and stop calls from registering twice or unregistering an
         * unknown receiver, which Android rejects with an exception.
         */
        private var registered = false

        fun register(context: Context) {
            if (!registered) {
                val intentFilter = IntentFilter().apply {
                    // The headset profile listens for audio state changes; every other profile
                    // type listens for A2DP connection changes.
                    addAction(
                        if (profileType == BluetoothProfile.HEADSET) BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED
                        else BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
                    )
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

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action != null) {
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED == intent.action ||
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED == intent.action
                ) {
                    // A missing state extra is treated as audio disconnected.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED)

                    logger.d("Bluetooth device state: $state")

                    // Profile connection states and headset audio states are distinct constants,
                    // so one when covers both actions.
                    when (state) {
                        BluetoothProfile.STATE_CONNECTING -> {
                            started = false
                        }
                        // A confirmed connection closes the retry window and reports success at
                        // once, without waiting for the timer to expire.
                        BluetoothProfile.STATE_CONNECTED -> {
                            timer.cancel()
                            started = true
                            timerRunning = false

                            listener?.onProfileStateChanged(profileType, true)
                        }
                        BluetoothProfile.STATE_DISCONNECTING -> started = false

                        // disconnected
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            started = false
                            // A disconnect during the retry window is not reported, since onFinish
                            // will report the outcome.
                            if (!timerRunning) {
                                listener?.onProfileStateChanged(profileType, false)
                            }
                        }

                        BluetoothHeadset.STATE_AUDIO_CONNECTING -> {
                            started = false
                        }
                        BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                            timer.cancel()
                            started = true
                            timerRunning = false

                            listener?.onProfileStateChanged(profileType, true)
                        }
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                            started = false
                            if (!timerRunning) {
                                listener?.onProfileStateChanged(profileType, false)
                            }
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
            }
        }
    }

    interface ProfileListener {
        /**
         * isConnected is true on a confirmed connection, or when A2DP's timer expires with an
         * active device.
         */
        fun onProfileStateChanged(profile: Int, isConnected: Boolean)
        /**
         * Called only when connectProfile throws a NullPointerException during a retry tick.
         */
        fun onProfileLost()
    }
}
