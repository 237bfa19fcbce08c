/*
 * Shows the meeting's media option buttons in an inline list and a "more" popup grid, sends each
 * click to MediaOptionsViewModel, and turns its one-shot events into popups, dialogs, permission
 * requests and the screen capture flow. All three view models belong to the parent fragment, so
 * their state is shared with it and with its other children. Screen sharing runs from a
 * sharingEnabled event to the system capture intent, then to onScreenShareResult, which stores the
 * permission intent, asks for overlay permission if needed, and finally calls startScreenShare.
 * Only the last dialog and the last popup are kept, and dismissAllDialogs closes both before most
 * new ones open.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

import app.meeting.media.MediaButtonAdapter
import app.meeting.media.MediaButtonType
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.PopupWindow
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModels
import app.api.RemoteConfigManager
import app.databinding.MediaOptionsBinding as FragmentMediaOptionsBinding
import app.ui.helpers.showDialogFragment
import app.livedata3.observeEvents
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startCameraPermissionsRequest
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutViewModel
import option.MediaOption
import meeting.popup.ListPopup
import meeting.popup.ReactionsPopup
import emoji.EmojiAdapter
import app.meeting2.EmojiReaction2
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import recording.dialogs.ContinueRecordingDialog
import recording.dialogs.StartRecordingDialog
import app.text2.ResourceText
import app.flow.showToastMessage

/**
 * The fragment is the click listener for both button adapters and the reactions popup, and it
 * handles the dialog buttons through the onDialog overrides.
 */
internal class MediaOptionsFragment : BaseNestedFragment(), MediaButtonAdapter.ButtonClickListener, EmojiAdapter.EmojiListener {

    override val binding: FragmentMediaOptionsBinding? by FragmentViewBindingProperty(FragmentMediaOptionsBinding::inflate)

    /**
     * Owned by requireParentFragment(), so this fragment must be nested; outside a parent
     * fragment, access throws IllegalStateException.
     */
    private val viewModel: MediaOptionsViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val screenShareViewModel: ScreenShareOutViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val pagerViewModel: PagerMeetingViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Activity result launchers must be registered while the fragment is being created, which is
     * why they are property initializers rather than set up in onViewCreated.
     */
    private val permissionRequest = preparePermissionsRequest()
    private val screenShareResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onScreenShareResult)
    private val overlayPermissionResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onOverlayPermissionResult)

    /**
     * Bound to buttonsList in initView; popupAdapter below is used only by the ListPopup opened
     * from the more menu.
     */
    val listAdapter = MediaButtonAdapter(MediaButtonType.LIST, this)
    val popupAdapter = MediaButtonAdapter(MediaButtonType.GRID, this)

    /**
     * Holds the last shown dialog so dismissAllDialogs can close it; each new dialog overwrites
     * it.
     */
    private var dialog: DialogFragment? = null

    private var popup: PopupWindow? = null

    private fun dismissAllDialogs() {
        dialog?.dismiss()
        popup?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        // Called each time the view is created, so a recreated view reloads the options.
        viewModel.loadOptions()

        viewModel.mainOptions.observe(viewLifecycleOwner) { listAdapter.setItems(it) }
        viewModel.moreOptions.observe(viewLifecycleOwner) { popupAdapter.setItems(it) }
        // True shows the disabled-actions hint; false hides it with GONE, so it takes no layout
        // space.
        viewModel.anyOptionActive.observe(viewLifecycleOwner) { hasDisabled ->
            binding?.hintActionsDisabled?.visibility = if (hasDisabled) View.VISIBLE else View.GONE
        }

        // True goes through onStartScreenShareClick, which can lead to the sharingEnabled event
        // handled below; false stops sharing directly.
        viewModel.screenShareEvents.observeEvents(viewLifecycleOwner) {
            if (it) {
                screenShareViewModel.onStartScreenShareClick()
            } else {
                screenShareViewModel.stopScreenShare()
            }
        }
        viewModel.cameraEnabledEvents.observeEvents(viewLifecycleOwner) {
            // The event value is ignored; the camera is switched on only from the callback passed
            // to the permission request.
            startCameraPermissionsRequest(permissionRequest, {
                viewModel.toggleCameraEnabled(true)
            })
        }

        viewModel.feedLimitEvents.observeEvents(viewLifecycleOwner) {
            // When the fragment has no context, the toast is dropped.
            context?.let { context ->
                context.showToastMessage(it)
            }
        }
        viewModel.recordingDialogEvents.observeEvents(viewLifecycleOwner) {
            dismissAllDialogs()
        }
        viewModel.settingsEvents.observeEvents(viewLifecycleOwner) { pagerViewModel.setSettingsVisible(true) }
        viewModel.inviteEvents.observeEvents(viewLifecycleOwner) { pagerViewModel.onShareClick() }
        viewModel.alertEvents.observeEvents(viewLifecycleOwner, ::showAlertDialog)
        viewModel.moreMenuAnchor.observeEvents(viewLifecycleOwner) { anchor ->
            dismissAllDialogs()
            // The new popup is stored so onMediaOptionClick and later menus can close it.
            context?.let { context ->
                popup = ListPopup(context, popupAdapter).also { it.show(anchor) }
            }
        }
        viewModel.emojiMenuAnchor.observeEvents(viewLifecycleOwner) { anchor ->
            dismissAllDialogs()
            context?.let { context ->
                popup = ReactionsPopup(context, this, true, pagerViewModel.raisedHands.ownHandRaised).also { it.show(anchor) }
            }
        }
        viewModel.startRecordingEvents.observeEvents(viewLifecycleOwner) {
            dismissAllDialogs()
            StartRecordingDialog().also {
                it.showDialogFragment(this)
                dialog = it
            }
        }
        viewModel.stopRecordingEvents.observeEvents(viewLifecycleOwner) {
            dismissAllDialogs()
            ContinueRecordingDialog().also {
                it.showDialogFragment(this)
                dialog = it
            }
        }
        // newInstance may return null, in which case nothing is shown but refreshState still runs;
        // this dialog is not stored in dialog, so dismissAllDialogs does not close it.
        viewModel.callRatingEvents.observeEvents(viewLifecycleOwner) { data ->
            CallRatingDialog.newInstance(
                RemoteConfigManager.getReportProblemBaseUrl(),
                data
            )?.show(childFragmentManager, "Rating")
            viewModel.refreshState()
        }
        screenShareViewModel.alertMessages.observeEvents(viewLifecycleOwner, ::showAlertDialog)
        screenShareViewModel.sharingEnabled.observeEvents(viewLifecycleOwner) { enabled ->
            // Ask the system for the screen capture permission
            if (enabled || viewModel.checkVideoFeedLimit()) {
                // With no activity or no projection service, the request is silently skipped.
                val context = this.activity ?: return@observeEvents
                val mediaProjectionManager =
                    context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
                        ?: return@observeEvents
                screenShareResult.launch(mediaProjectionManager.createScreenCaptureIntent())
            }
        }
    }

    private fun initView() {
        binding?.let {
            it.buttonsList.adapter = listAdapter
        }
    }

    private fun onScreenShareResult(result: ActivityResult) {
        // A cancelled or denied capture does nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            // Stored first so startScreenShare, now or after the overlay grant, can use the
            // capture permission.
            screenShareViewModel.permissionIntent = result.data
            if (Settings.canDrawOverlays(context)) {
                screenShareViewModel.startScreenShare()
            } else {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context?.packageName}")
                )
                overlayPermissionResult.launch(intent)
            }
        }
    }

    private fun onOverlayPermissionResult(result: ActivityResult) {
        // The permission is checked again instead of reading resultCode; if it is still missing,
        // sharing does not start but permissionIntent stays stored.
        if (Settings.canDrawOverlays(context)) {
            screenShareViewModel.startScreenShare()
        }
    }

    private fun showAlertDialog(message: AlertMessage) {
        dismissAllDialogs()
        // A null id becomes an empty string, and a missing accept button defaults to the OK
        // string.
        context?.let { context ->
            AlertDialogFragment.newInstance(
                context,
                message.id ?: "",
                message.message,
                message.title,
                acceptButton = message.acceptButton ?: ResourceText(net.serverdata.newmeeting.R.string.ok),
                cancelButton = message.cancelButton,
                neutralButton = message.neutralButton,
                style = message.style
            ).also {
                it.showDialogFragment(this)
                dialog = it
            }
        }
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        // Every positive click reaches the view model first; only the screen share ids below add
        // extra handling.
        viewModel.handleDialogAction(id)
        when (id) {
            "dialog_screen_share_add",
            "dialog_screen_share_interrupt" -> screenShareViewModel.setScreenShareEnabled(
                true
            )

            "dialog_enable_screen_share_in_low_bandwidth" -> screenShareViewModel.onStartScreenShareClick()
        }
    }

    override fun onDialogNegativeButton(id: String, data: Bundle) {
        // Negative clicks are not passed to handleDialogAction; ids other than these two are
        // ignored.
        when (id) {
            "dialog_continue_recording" -> viewModel.continueRecording(true)

            "dialog_screen_share_add" -> screenShareViewModel.setScreenShareEnabled(false)
        }
    }

    override fun onSendEmojiClick(emoji: EmojiReaction2, view: View) = pagerViewModel.sendReaction(emoji)

    /** The reactions popup's hand button raises the own hand, which flies over the stage from its icon, or lowers it when raised. */
    override fun onHandAction(view: View) {
        if (pagerViewModel.raisedHands.ownHandRaised) return pagerViewModel.lowerHand()
        pagerViewModel.raiseHand(null)
        // getLocationOnScreen fills xy with the view's screen position; for example a 48x48 view
        // at (100, 200) gives RectF(100, 200, 148, 248) as the starting point for the animation.
        val xy = IntArray(2).also(view::getLocationOnScreen)
        pagerViewModel.raisedHands.updateInitialPosition(RectF(xy[0].toFloat(), xy[1].toFloat(), xy[0] + view.width.toFloat(), xy[1] + view.height.toFloat()))
    }

    override fun onMediaOptionClick(option: MediaOption, view: View) {
        // Closes the grid popup when a choice is made; for taps on the inline list it closes any
        // popup still open.
        popup?.dismiss()
        viewModel.executeAction(option, view)
    }
}
