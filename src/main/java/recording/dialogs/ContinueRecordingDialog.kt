/*
 * Shows a bottom-sheet dialog with two choice buttons, each of which logs an analytics event, sets
 * a result keyed by DIALOG_CONTINUE_RECORDING and dismisses. The close button and the swipe-down
 * override only log a close event with a gesture parameter, so the result listener hears nothing
 * from those paths.
 */
package recording.dialogs

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment as BaseBindingDialogFragment
import util.isTablet
import app.flow.ToastUtils
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.ContinueRecordingDialogBinding as DialogContinueRecordingBinding
import net.evvotec.logger.Analytics

class ContinueRecordingDialog : BaseBindingDialogFragment() {

    private val bindingProperty = FragmentViewBindingProperty(DialogContinueRecordingBinding::inflate)
    override val binding: DialogContinueRecordingBinding? by bindingProperty

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // Sends DialogActionType.NEGATIVE under DIALOG_CONTINUE_RECORDING; the result is set
            // before dismiss() is called.
            continueRecordingButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Meeting Recording - Tap Overwrite")

                setDialogResult(DIALOG_CONTINUE_RECORDING, DialogActionType.NEGATIVE) { }
                dismiss()
            }
            // Sends DialogActionType.POSITIVE under the same key, so a listener tells the two
            // buttons apart only by action type.
            overwriteRecordingButton.setOnClickListener {
                Analytics.logEvent("Mobile App - Meeting Recording - Tap Append")

                setDialogResult(DIALOG_CONTINUE_RECORDING, DialogActionType.POSITIVE) { }
                dismiss()
            }
            // Dismisses without setting a result; the gesture parameter separates this event from
            // the swipe-down one, which logs the same name.
            recordingDialogClose.setOnClickListener {
                Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
                    putString(
                        "gesture",
                        "tap_button"
                    )
                }

                dismiss()
            }
            // The image is hidden only in landscape (too little height) and when the device is
            // not a tablet.
            val isPhone = ToastUtils.isLandscape(context) &&
                !this@ContinueRecordingDialog.isTablet()
            recordingImage.isVisible = !isPhone
        }
    }

    override fun onBottomSheetSwipedDown() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString(
                "gesture",
                "swipe down"
            )
        }
    }

    companion object {
        const val DIALOG_CONTINUE_RECORDING = "dialog_continue_recording"
    }
}
