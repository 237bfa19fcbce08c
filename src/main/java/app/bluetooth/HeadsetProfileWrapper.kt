/*
 * Drives the headset profile. A device counts as active while its audio link is connected, and
 * startAudio asks the headset to start voice recognition on the active device. start and stop also
 * turn the AudioManager's Bluetooth SCO route on and off.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import net.evvotec.logger.LoggerFactory

internal class HeadsetProfileWrapper(
    context: Context,
    private val headsetProfile: BluetoothHeadset,
    callback: BaseBluetoothProfileWrapper.ProfileCallback
) : BaseBluetoothProfileWrapper(context, headsetProfile, callback) {

    init {
        selectActiveDevice()
    }

    private val logger = LoggerFactory.createLogger("BluetoothHeadsetWrapper", "UI")

    override val profileType: Int = BluetoothProfile.HEADSET

    @Throws(NullPointerException::class, SecurityException::class)
    override fun startAudio() {
        activeDevice?.let {
            headsetProfile.startVoiceRecognition(it)
            logger.d("Starting bt headset")
        }
    }

    /**
     * Errors are printed and swallowed, so the base stop still finishes its cleanup.
     */
    override fun stopAudio() {
        activeDevice?.let {
            try {
                headsetProfile.stopVoiceRecognition(it)
                logger.d("Stopping bt headset")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun isDeviceActive(device: BluetoothDevice?): Boolean {
        return device != null && headsetProfile.isAudioConnected(device)
    }

    override fun start(audioManager: AudioManager) {
        super.start(audioManager)
        // SCO is requested only when it is off, and only after the base class has registered its
        // receiver and started its timer.
        if (!audioManager.isBluetoothScoOn) {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        }
    }

    override fun stop(audioManager: AudioManager, notifyCallback: Boolean) {
        super.stop(audioManager, notifyCallback)
        if (audioManager.isBluetoothScoOn) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
    }

}
