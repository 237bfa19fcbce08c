/*
 * Shows a single-choice dialog for switching the audio output device. create stores the current
 * device and the device list in the arguments, and it keeps the callback in a companion field.
 * onCreateDialog builds labels from those arguments and preselects the current device. Tapping an
 * item reports the matching device and closes the dialog. Because the callback is static, each
 * call to create replaces the callback for every instance.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class SwitchDeviceDialog : DialogFragment() {

    /**
     * Index in devices; it stays 0 when nothing matches the current device.
     */
    private var selectedIndex = 0
    private val logger: AppLogger = LoggerFactory.createLogger("SwitchDeviceDialog", "UI")
    private var devices: List<AudioDevice> = listOf()

    /**
     * The `which` value is a position in the same order as devices, because the labels are built
     * by iterating that list.
     */
    private val selectItemListener = DialogInterface.OnClickListener { _, which ->
        selectedIndex = which
        onDeviceSelected?.invoke(devices[selectedIndex])
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The current device may be null; then no row matches and the first row is preselected.
        val audioDevice = arguments?.getSerializable("value") as AudioDevice?
        val devicesList = ArrayList<String>()
        arguments?.let { savedInstance ->
            devices = savedInstance.getSerializable("devices_list") as ArrayList<AudioDevice>
            (0..<devices.size).forEach { i ->
                val device = devices[i]
                // A device's id is used as its label when present; otherwise the label depends on
                // type, and any type not listed falls back to the speaker label.
                devicesList.add(
                    device.id ?: when (device.type) {
                        AudioDeviceType.BLUETOOTH -> getString(R.string.dialog_switch_device_bluetooth)
                        AudioDeviceType.HEADPHONES -> getString(R.string.dialog_switch_device_headphones)
                        AudioDeviceType.HANDSET -> getString(R.string.dialog_switch_device_handset)
                        else -> getString(R.string.dialog_switch_device_speaker)
                    }
                )

                // Matching is by type only, so if several devices share the current type, the last
                // one in the list is preselected.
                if (device.type == audioDevice?.type) {
                    selectedIndex = i
                }
            }
        }

        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogBase).apply {
            setTitle(R.string.dialog_switch_device_title)
            setSingleChoiceItems(
                devicesList.toTypedArray(),
                selectedIndex,
                selectItemListener
            )
        }
        return builder.create()
    }

    companion object {
        /**
         * This field is shared by all instances and is not saved in the arguments, so it holds
         * whichever listener the latest create call passed.
         */
        private var onDeviceSelected: ((AudioDevice) -> Unit)? = null

        fun create(
            device: AudioDevice?,
            audioDevices: List<AudioDevice>,
            listener: ((AudioDevice) -> Unit)?
        ): SwitchDeviceDialog {
            val switchDeviceDialog = SwitchDeviceDialog()
            val bundle = Bundle()
            bundle.putSerializable("value", device)
            // audioDevices must be an ArrayList at runtime for this cast to succeed.
            bundle.putSerializable("devices_list", audioDevices as ArrayList<AudioDevice>)
            onDeviceSelected = listener
            switchDeviceDialog.arguments = bundle

            // Bluetooth entries log type and id, while others log only the type; for example, a
            // Bluetooth device with id abc followed by a speaker gives "BLUETOOTH - abc, SPEAKER"
            // if the types print as their names.
            val devicesList = audioDevices.joinToString(
                separator = ", ",
                transform = {
                    if (it.type == AudioDeviceType.BLUETOOTH) "${it.type} - ${it.id}"
                    else "${it.type}"
                }
            )
            switchDeviceDialog.logger.d("List of audio devices: $devicesList")
            return switchDeviceDialog
        }
    }
}
