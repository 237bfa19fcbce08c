/*
 * Tracks a call's state and its selected audio output, with the platform-specific routing left to
 * a subclass. Two flows from AudioStreamManager drive it: the in-call flow moves the call between
 * ACTIVE and ON_HOLD, and the mode-change flow re-applies the current state and the last selected
 * device. Each state change can notify the registered ResultListener of a hold, a resume or the
 * end of the call. Subclasses supply the device mask and applyDevice, and publish their choice
 * through postDevice, which feeds selectedDevice. destroy marks the call FINISHED before
 * cancelling the scope, so the listener gets onFailure before it is cleared.
 */
package net.evvotec.anymeeting.meeting.data.datasource.calls

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bluetooth.device.BtDevice
import app.meeting.state.ResultListener
import app.meeting2.CallState
import app.util.launchIn
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import net.evvotec.logger.LoggerFactory
import hardware.AudioStreamManager

abstract class BaseCallConnection(audioStreamManager: AudioStreamManager) {

    // Mask bits: 1 handset, 2 bluetooth, 4 headphones, 8 speaker
    abstract val availableDeviceMask: Int

    abstract val bluetoothDevices: Collection<BtDevice>
    abstract val isBluetoothAvailable: Boolean

    private val logger = LoggerFactory.createLogger("BaseCallConnection", "Service call connection")

    protected var callState = CallState.STARTING
        private set

    private val selectedDeviceData = MutableLiveData<AudioDevice>()
    val selectedDevice: LiveData<AudioDevice> = selectedDeviceData
    private var callListener: ResultListener? = null

    protected val coroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        audioStreamManager.callsFlow.launchIn(coroutineScope) {
            logger.d("isInCall: $it")
            // Only an ACTIVE call goes on hold and only an ON_HOLD call resumes, so STARTING or
            // FINISHED calls ignore this signal.
            if (it && callState == CallState.ACTIVE) {
                setCallState(CallState.ON_HOLD)
            } else if (!it && callState == CallState.ON_HOLD) {
                setCallState(CallState.ACTIVE)
            }
        }

        audioStreamManager.canChangeMode.launchIn(coroutineScope) {
            logger.d("hasFocus: $it")
            // Passing the unchanged state re-runs the subclass side effects of setCallState, such
            // as setting the audio mode, now that the mode may be changeable.
            setCallState(callState)

            selectedDeviceData.value?.let {
                applyDevice(it.type, it.name, it.id)
            }
        }
    }

    open fun setCallState(state: CallState) {
        logger.d("setCallState $state")
        // A resume reports false, entering hold reports true and finishing reports onFailure. A
        // repeated ON_HOLD reports true again, and other transitions notify nothing.
        if (callState == CallState.ON_HOLD && state == CallState.ACTIVE) {
            callListener?.onResult(false)
        } else if (state == CallState.ON_HOLD) {
            callListener?.onResult(true)
        } else if (state == CallState.FINISHED) {
            callListener?.onFailure()
        }

        callState = state
    }

    protected open fun release() {
        callListener = null

        coroutineScope.cancel()
    }

    protected val defaultDeviceType: AudioDeviceType
        get() = if (hasDeviceFlag(4)) {
            AudioDeviceType.HEADPHONES
        } else if (isBluetoothAvailable) {
            AudioDeviceType.BLUETOOTH
        } else if (hasDeviceFlag(8)) {
            AudioDeviceType.SPEAKER
        } else {
            AudioDeviceType.HANDSET
        }

    abstract fun applyDevice(deviceType: AudioDeviceType, deviceName: String? = null, deviceAddress: String? = null)

    protected fun hasDeviceFlag(type: Int) =
        (type and availableDeviceMask) > 0

    fun setCallListener(listener: ResultListener?) {
        callListener = listener
    }

    protected fun postDevice(value: AudioDevice) {
        // postValue publishes asynchronously on the main thread, so selectedDevice.value can
        // briefly lag behind the device just applied.
        selectedDeviceData.postValue(value)
    }

    fun destroy() {
        logger.d("onDestroy $callState")
        // The listener is notified here, before release clears it.
        setCallState(CallState.FINISHED)
        release()
    }
}
