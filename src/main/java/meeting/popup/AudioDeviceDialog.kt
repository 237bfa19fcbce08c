/*
 * Lets the user pick an audio device from a single-choice list. create stores the callback in the
 * companion and puts the current device and the device list into the arguments. onCreateDialog
 * rebuilds the labels and the preselected row from those arguments. A tap reports the chosen
 * device and dismisses the dialog, and onDestroy drops the stored callback once the dialog is gone
 * for good.
 */
package meeting.popup

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.ActivityClickDispatcher
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType

class AudioDeviceDialog : DialogFragment() {
    private var selectedIndex = 0
    private var devices: List<AudioDevice> = emptyList()
    /**
     * Captured when the fragment is constructed, so a recreated dialog picks up whatever callback
     * the companion holds at that time.
     */
    private val listener = deviceSelectedListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val value = arguments?.getSerializable("value") as AudioDevice?
        val stringNames = ArrayList<String>()
        arguments?.apply {
            devices = getSerializable("devices_list") as ArrayList<AudioDevice>
            for (i in devices.indices) {
                val device = devices[i]
                // Each row shows the device's own name. When it has none, the row shows a label
                // for its type, and any type other than the three listed is labelled as speaker.
                device.name?.let {
                    stringNames.add(it)
                } ?: stringNames.add(
                        when (device.type) {
                            AudioDeviceType.BLUETOOTH -> getString(R.string.dialog_switch_device_bluetooth)
                            AudioDeviceType.HEADPHONES -> getString(R.string.dialog_switch_device_headphones)
                            AudioDeviceType.HANDSET -> getString(R.string.dialog_switch_device_handset)
                            else -> getString(R.string.dialog_switch_device_speaker)
                        }
                )
                // The last device whose type equals the current device's type is preselected. With
                // no match, the first row stays selected.
                if (device.type == value?.type) {
                    selectedIndex = i
                }
            }
        }
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogBase)
        builder.setTitle(R.string.dialog_switch_device_title)
        builder.setSingleChoiceItems(
                stringNames.toTypedArray(),
                selectedIndex,
                ActivityClickDispatcher(onItemSelected, 1)
        )
        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is kept across configuration changes. It is cleared only if the companion
        // still holds this dialog's callback, so the callback from a later create call is not
        // wiped.
        if (activity?.isChangingConfigurations != true && deviceSelectedListener === listener) {
            deviceSelectedListener = null
        }
    }

    companion object {
        /**
         * Held in the companion, so the listener survives recreation of the dialog; it is
         * cleared when the dialog is destroyed for good.
         */
        var deviceSelectedListener: ((AudioDevice) -> Unit)? = null

        /**
         * A dialog listing [devices] with [value] preselected; the chosen device goes to
         * [listener].
         */
        fun create(value: AudioDevice?, devices: List<AudioDevice>, listener: (AudioDevice) -> Unit): AudioDeviceDialog {
            deviceSelectedListener = listener
            return AudioDeviceDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("value", value)
                    putSerializable("devices_list", ArrayList(devices))
                }
            }
        }
    }

    /**
     * The picked index lines up with devices because the labels were built in the same order.
     */
    private val onItemSelected: Function2<DialogInterface, Int, Unit> = { _, which ->
        selectedIndex = which
        listener?.invoke(devices[selectedIndex])
        dismiss()
    }
}
