/*
 * Shows a bottom-sheet dialog whose start button logs an analytics event, sets a POSITIVE result
 * keyed by DIALOG_START_RECORDING and dismisses. The close button and the swipe-down override only
 * log a close event with a gesture parameter and set no result, so a listener never sees a
 * NEGATIVE outcome from this dialog.
 */
package recording.dialogs

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment as BaseBindingDialogFragment
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.StartRecordingDialogBinding as DialogStartRecordingBinding
import net.evvotec.logger.Analytics

class StartRecordingDialog : BaseBindingDialogFragment() {

    private val bindingProperty = FragmentViewBindingProperty(DialogStartRecordingBinding::inflate)
    override val binding: DialogStartRecordingBinding? by bindingProperty

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            startRecordingButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Meeting Recording - Tap Confirm Start Recording")

                setDialogResult(DIALOG_START_RECORDING, DialogActionType.POSITIVE) { }
                dismiss()
            }
            closeButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
                    putString(
                        "gesture",
                        "tap_button"
                    )
                }

                // Dismisses without a result.
                dismiss()
            }
            // Only orientation counts here: the image shows in portrait or any non-landscape value
            // and hides in landscape on every device, tablets included.
            val isPhone = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            recordingImage.isVisible = isPhone
        }
    }

    /**
     * Shares the close event name with the close button; only the gesture value differs.
     */
    override fun onBottomSheetSwipedDown() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString(
                "gesture",
                "swipe down"
            )
        }
    }

    companion object {
        const val DIALOG_START_RECORDING = "dialog_start_recording"
    }
}
