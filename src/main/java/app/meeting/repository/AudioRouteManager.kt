/*
 * Tracks the audio route of a single active call and exposes it through the MeetingMessageStore
 * interface. sendMessage builds a call connection and makes it current. markAllRead detaches and
 * destroys that call. getMessages lists the devices available to the call, and addMessage routes
 * audio to a chosen device. observeMessages reflects the current call's selected device through
 * shared LiveData. getMessages and addMessage depend on sendMessage having set a call first.
 */
package app.meeting.repository

import android.media.AudioManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import hardware.AudioStreamManager
import app.chat.emoji.MediaService
import app.meeting.state.MeetingMessageStore
import app.meeting.state.ResultListener
import app.meeting2.CallState
import app.livedata3.postAddSource
import app.livedata3.postRemoveSource
import audio.AudioRouteCallConnection
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice as TypedValue
import net.evvotec.anymeeting.meeting.data.datasource.calls.BaseCallConnection
import net.evvotec.anymeeting.meeting.data.datasource.calls.CallConnectionS
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil

internal class AudioRouteManager(
    private val audioStreamManager: AudioStreamManager,
    private val bluetoothUtil: BluetoothUtil,
    private val audioManager: AudioManager,
    private val mapper: MediaService
) : MeetingMessageStore {
    /**
     * Null until sendMessage runs, and cleared again by markAllRead; while null, getMessages
     * returns an empty list and addMessage does nothing.
     */
    private var currentCall: BaseCallConnection? = null
    /**
     * Starts at HANDSET with null name and id, so observers get a value before any call exists.
     */
    private val deviceLiveData: MediatorLiveData<TypedValue> = MediatorLiveData<TypedValue>().apply {
        value = TypedValue(AudioDeviceType.HANDSET, null, null)
    }

    /**
     * Removes the previous call's listener and LiveData source before adding the new one, so only
     * one call's selected device feeds deviceLiveData at a time; passing null just detaches.
     */
    private fun setCall(call: BaseCallConnection?) {
        currentCall?.let {
            it.setCallListener(null)
            deviceLiveData.postRemoveSource(it.selectedDevice)
        }
        call?.let {
            deviceLiveData.postAddSource(it.selectedDevice) { device -> deviceLiveData.postValue(device) }
            it.setCallState(CallState.ACTIVE)
        }
        currentCall = call
    }

    override fun clearMessages() {
        audioStreamManager.stop()
    }

    override fun markAllRead() {
        currentCall?.also {
            // Detaching comes before destroy, so the listener and LiveData source are gone before
            // the call is torn down.
            setCall(null)
            it.destroy()
        }
    }

    override fun sendMessage(meetingCode: String, stateListener: ResultListener) {
        // On Android S and above, the connection also receives audioManager; older versions use
        // AudioRouteCallConnection.
        val call: BaseCallConnection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CallConnectionS(bluetoothUtil, audioManager, audioStreamManager)
        } else {
            AudioRouteCallConnection(bluetoothUtil, audioStreamManager)
        }
        // The listener is attached before setCall marks the call ACTIVE.
        call.setCallListener(stateListener)
        setCall(call)
    }

    override fun getMessages(): List<TypedValue> =
        currentCall?.run {
            // The mapper merges the wired-headset flag with the call's availableDeviceMask and
            // bluetoothDevices.
            mapper.buildDevices(audioStreamManager.isWiredHeadsetConnected(), availableDeviceMask, bluetoothDevices)
        } ?: emptyList()

    override fun addMessage(device: TypedValue) {
        currentCall?.applyDevice(device.type, device.name, device.id)
    }

    override fun observeMessages(): LiveData<TypedValue> = deviceLiveData
}
