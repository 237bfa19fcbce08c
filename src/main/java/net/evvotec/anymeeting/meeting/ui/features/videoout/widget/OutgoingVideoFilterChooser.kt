/*
 * Shows a full-width dialog with a live camera preview and a list of video filters, backed by
 * PreviewVideoViewModel. Taps on filters, the popup's options, the toolbar buttons and alert
 * dialog buttons are forwarded to that view model. Its LiveData and one-shot events drive the
 * list, the preview, the image picker, the popup and alerts back in the UI. The pager view model,
 * found in an enclosing PagerMeetingFragment, can close the dialog, and leaving for good turns the
 * preview off.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import bindings.ChooserBinding
import dialogs.showDialog
import net.evvotec.anymeeting.common.ui.DialogCallback
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startCameraPermissionsRequest
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.listenDialogResults
import net.evvotec.anymeeting.common.ui.livedata.EmptyObserver
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.AnimateTransitionDialogFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.videoout.PreviewVideoViewModel
import net.evvotec.anymeeting.meeting.ui.features.videoout.model.VideoFilterItem
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import net.evvotec.logger.Analytics
import videofilter.FilterAdapter

class OutgoingVideoFilterChooser : AnimateTransitionDialogFragment(), FilterAdapter.Listener,
    VideoFilterPopup.Listener, DialogCallback {

    /**
     * Set in onInflateLayout and cleared in onDestroyView, so observers reach it only through safe
     * calls.
     */
    private var binding: ChooserBinding? = null

    private val previewViewModelLazy by injectableFragmentViewModels<PreviewVideoViewModel>()
    private val pagerViewModelLazy by injectableFragmentViewModels<PagerMeetingViewModel>(findPagerOwner())

    /**
     * Alias for the fragment, needed inside with(previewViewModel()) where this is the view model.
     */
    private val chooser = this
    private val adapter = FilterAdapter(this)
    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires; a
     * null uri means the user picked nothing.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) previewViewModel().onCustomBackgroundSelected(uri)
        }

    private val permissionsRequest = preparePermissionsRequest()

    override fun onInflateLayout(inflater: LayoutInflater, container: ViewGroup) {
        // Forces the dialog container to span the full width.
        container.layoutParams = container.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        // Which of these three callbacks runs is decided by startCameraPermissionsRequest.
        startCameraPermissionsRequest(permissionsRequest, {
            previewViewModel().enabled = true
        }, { dismiss() }, {
            previewViewModel().startPreview()
        })

        binding = ChooserBinding.inflate(inflater, container).apply {
            preview.setBaseContext(previewViewModel().eglBase.eglBaseContext)
            toolbar.switchCamera.isVisible = previewViewModel().isCameraOn
            filters.adapter = adapter
        }
        // Registers this DialogCallback so alert button presses reach onDialogPositiveButton and
        // onDialogNegativeButton.
        listenDialogResults(chooser)

        binding?.apply {
            toolbar.applyButton.setOnClickListener { previewViewModel().onApplyClick() }
            toolbar.switchCamera.setOnClickListener { previewViewModel().toggleCamera() }
            // An empty listener still makes the preview clickable, so its taps are consumed and do
            // not reach the views below.
            preview.setOnClickListener { }
        }

        with(previewViewModel()) {
            // EmptyObserver keeps canUnmuteCamera active without reacting to its values.
            canUnmuteCamera.observe(chooser, EmptyObserver())
            filters.observe(chooser) { adapter.setItems(it) }
            selectedFilter.observe(chooser) { adapter.setSelectedItem(it) }
            videoOutMirrored.observe(chooser) { binding?.preview?.setMirror(it) }
            videoData.observe(chooser) { binding?.preview?.setVideoSource(it, true) }
            applyEvents.observeEvent(chooser) { dismiss() }
            replaceBackgroundEvents.observeEvent(chooser) {
                launcher.launch(
                    PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        .build()
                )
            }
            // The event carries the view the options popup is anchored to.
            viewEvents.observeEvent(chooser) { onMoreOptionsReady(it) }
            alertMessages.observeEvent(chooser) { onAlertMessageRequested(it) }
        }

        // Lets the pager close this dialog from outside.
        pagerViewModelLazy.closeDialogEvents.observeEvent(chooser) {
            dismiss()
        }
    }

    // The pager view model is scoped to the closest enclosing PagerMeetingFragment.
    private fun findPagerOwner() = {
        var owner = parentFragment
        while (owner != null && owner !is PagerMeetingFragment) {
            owner = owner.parentFragment
        }
        owner!!
    }

    override fun onItemClick(item: VideoFilterItem, view: View) {
        previewViewModel().onFilterClick(item, view)
    }

    override fun onDeleteClick() {
        previewViewModel().onCustomBackgroundDelete()
    }

    override fun onReplaceClick() {
        previewViewModel().onCustomBackgroundReplace()
    }

    /**
     * Only logs analytics; the view model is not told.
     */
    override fun onCancelClick() {
        Analytics.logEvent("Mobile App - Virtual Background - Cancel the changes")
    }

    private fun onMoreOptionsReady(anchor: View) {
        context?.let {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            // x is the anchor's horizontal center in the window: a left edge of 300 and a width of
            // 80 give 340; y is its top edge.
            VideoFilterPopup(it, this).showAtLocation(
                anchor.rootView, Gravity.NO_GRAVITY,
                (location[0]
                        + anchor.measuredWidth / 2),
                location[1]
            )
        }
    }

    private fun onAlertMessageRequested(message: AlertMessage) {
        // Skips the alert when the fragment is detached.
        val context = context ?: return
        AlertDialogFragment.newInstance(
            context,
            message.id ?: "",
            message.message,
            message.title,
            message.checkBox,
            message.acceptButton,
            message.neutralButton,
            message.cancelButton,
            message.style,
            message.data
        ).showDialog(this)
    }

    override fun onDialogNegativeButton(id: String, data: Bundle) {
        // The dialog id is passed on so the view model can tell which alert was answered.
        previewViewModel().onApplyPreviewDisableCamera(id)
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        previewViewModel().onApplyPreviewEnableCamera(id)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // During a configuration change the fragment is recreated, so the preview stays enabled;
        // only a real close disables it.
        if (activity?.isChangingConfigurations != true) {
            previewViewModel().enabled = false
        }

        // The preview renderer is released before the binding is dropped.
        binding?.preview?.release()
        binding = null
    }

    /**
     * Reading the delegated property yields the view model instance.
     */
    private fun previewViewModel(): PreviewVideoViewModel = previewViewModelLazy

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
