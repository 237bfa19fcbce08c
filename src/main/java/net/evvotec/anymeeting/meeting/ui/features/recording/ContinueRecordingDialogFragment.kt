/*
 * Shows a bottom sheet with two buttons that each report a choice to the caller, plus a close
 * button. The append button sends DialogActionType.POSITIVE and the overwrite button sends
 * NEGATIVE, both through setDialogResult under DIALOG_CONTINUE_RECORDING. Each button logs an
 * analytics event before it acts. Closing by button or by swipe-down logs an event but sets no
 * result.
 */
package net.evvotec.anymeeting.meeting.ui.features.recording

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import display.isLandscape
import util.isTablet
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.ContinueRecordingDialogBinding as DialogContinueRecordingBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment
import net.evvotec.logger.Analytics

class ContinueRecordingDialogFragment :
    BaseBottomSheetDialogFragment() {

    /**
     * The binding is nullable, so onViewCreated wires no listeners and leaves the image visibility
     * unchanged when the binding is null.
     */
    override val binding: DialogContinueRecordingBinding? by FragmentViewBindingProperty(DialogContinueRecordingBinding::inflate)

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        binding?.run {
            appendView.setOnClickListener {
                onAppendClick()
            }

            overwriteView.setOnClickListener {
                onOverwriteClick()
            }

            closeView.setOnClickListener {
                onCloseClick()
            }

            // The image is hidden in landscape unless the layout is a tablet one
            recordingImage.isVisible = !(isLandscape(context) && !isTablet())
        }
    }

    /**
     * Logs the same event name as the close button, told apart only by the gesture value; it sets
     * no dialog result.
     */
    override fun onBottomSheetSwipedDown() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString("gesture", "swipe down")
        }
    }

    private fun onCloseClick() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString("gesture", "tap_button")
        }
        // No result is set before dismissing, so a listener on DIALOG_CONTINUE_RECORDING receives
        // nothing for a close.
        dismiss()
    }

    private fun onOverwriteClick() {
        Analytics.logEvent("Mobile App - Meeting Recording - Tap Overwrite")
        // NEGATIVE marks overwrite; the empty block adds no extra data to the result.
        setDialogResult(DIALOG_CONTINUE_RECORDING, DialogActionType.NEGATIVE) { }
        dismiss()
    }

    private fun onAppendClick() {
        Analytics.logEvent("Mobile App - Meeting Recording - Tap Append")
        // A listener tells append from overwrite by the action type alone, since both use the same
        // key.
        setDialogResult(DIALOG_CONTINUE_RECORDING, DialogActionType.POSITIVE) { }
        dismiss()
    }

    companion object {
        /**
         * Key that the result listener must match; changing it on one side only stops results from
         * arriving.
         */
        const val DIALOG_CONTINUE_RECORDING = "dialog_continue_recording"
    }
}
