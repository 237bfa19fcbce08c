/*
 * Shows a bottom sheet with a confirm button and a close button. Confirming logs an event, reports
 * DialogActionType.POSITIVE under DIALOG_START_RECORDING through setDialogResult, then dismisses.
 * Closing by button or by swipe-down only logs an event tagged with the gesture, so the caller
 * gets a result only on confirm.
 */
package net.evvotec.anymeeting.meeting.ui.features.recording

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.StartRecordingDialogBinding as DialogStartRecordingBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment
import net.evvotec.logger.Analytics

class StartRecordingDialogFragment : BaseBottomSheetDialogFragment() {

    override val binding: DialogStartRecordingBinding? by FragmentViewBindingProperty(DialogStartRecordingBinding::inflate)

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        binding?.run {
            confirmView.setOnClickListener {
                onConfirmClick()
            }

            closeView.setOnClickListener {
                onCloseClick()
            }

            // The image is hidden in every landscape configuration, with no tablet exception as in
            // the continue-recording dialog.
            recordingImage.isVisible = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Uses the same event name as the close button, with the gesture value telling the two apart.
     */
    override fun onBottomSheetSwipedDown() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString("gesture", "swipe down")
        }
    }

    private fun onConfirmClick() {
        Analytics.logEvent("Mobile App - Meeting Recording - Tap Confirm Start Recording")
        // POSITIVE is the only action this dialog sends.
        setDialogResult(DIALOG_START_RECORDING, DialogActionType.POSITIVE) { }
        dismiss()
    }

    private fun onCloseClick() {
        Analytics.logEvent("Mobile App - Meeting Recording - Close Recording Dialog") {
            putString("gesture", "tap_button")
        }
        // Dismissing without a result leaves the caller's listener untouched.
        dismiss()
    }

    companion object {
        /**
         * Key that the result listener must match to receive the confirm result.
         */
        const val DIALOG_START_RECORDING = "dialog_start_recording"
    }
}
