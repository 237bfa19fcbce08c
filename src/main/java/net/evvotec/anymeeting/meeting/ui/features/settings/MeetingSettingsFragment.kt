/*
 * Drives the meeting settings screen shown inside a backdrop of the meeting pager. LiveData from
 * MeetingSettingsViewModel fills the views, and clicks, switches and the slider send changes back
 * to that view model. One-shot events from the view model open the share sheet, copy to the
 * clipboard, show toasts or open alert, edit-text and single-choice dialogs. Results from the
 * edit-text dialog come back through onDialogPositiveButton. A second view model, shared with the
 * enclosing PagerMeetingFragment, closes the screen and handles mute-all.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope

import app.api.RemoteConfigManager
import app.ui.helpers.showDialogFragment
import app.livedata3.observeEvents

import app.common.extensions.isInMultiWindow
import ui.setResourceText

import kotlinx.coroutines.launch

import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.EditTextDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.SingleChoiceDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.MeetingSettingsBinding as FragmentMeetingSettingsBinding
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

import app.text2.ResourceText

import app.flow.showTextToast
import app.flow.showToast

import app.navigation.ClipboardUtils.copyToClipboard
import app.navigation.navigateFromFragmentSafely
import app.navigation.ClipboardUtils.shareText
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels

class MeetingSettingsFragment : BaseBackdropContentFragment() {
    override val analyticScreenName: String
        get() = "meeting_settings"

    override val binding: FragmentMeetingSettingsBinding?
            by FragmentViewBindingProperty<FragmentMeetingSettingsBinding>(FragmentMeetingSettingsBinding::inflate)

    private val logger: AppLogger = LoggerFactory.createLogger("MeetingSettingsFragment", "UI")

    val viewModel by injectableFragmentViewModels<MeetingSettingsViewModel>()

    // Shared with the enclosing pager fragment, found by walking up the parent chain
    private val pagerViewModel by viewModels<PagerMeetingViewModel>(
        ownerProducer = {
            var pagerFragment = requireParentFragment()
            while (pagerFragment !is PagerMeetingFragment) {
                // requireParentFragment throws IllegalStateException at the top of the chain, so
                // first access fails if no PagerMeetingFragment is an ancestor; the lookup runs
                // lazily on first use of pagerViewModel.
                pagerFragment = pagerFragment.requireParentFragment()
            }
            pagerFragment
        }
    )

    /**
     * Holds the most recent alert or single-choice dialog, so that showing the next one closes it
     * first; the edit-title dialog is never stored here.
     */
    private var dialog: DialogFragment? = null

    private fun dismissAllDialogs() {
        // Allowing state loss lets the dismissal go through even after the fragment's state has
        // been saved; clearing the field then drops the reference.
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    override fun initToolbar() {
        setToolbarTitleVisibility(true)

        // In multi-window mode a close icon is forced visible on the toolbar; otherwise the
        // toolbar icon is removed.
        if (isInMultiWindow()) {
            setAlwaysShowToolbarIcon(true)
            setToolbarIcon(R.drawable.ic_backdrop_close)
        } else {
            setToolbarIcon(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the home item would not reach onOptionsItemSelected below.
        setHasOptionsMenu(true)
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        // Every positive-button result goes to the view model with its dialog id, and the view
        // model picks the action by that id; the edit-title dialog is created with data.id for
        // this purpose.
        viewModel.onEditDialogResult(id, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The home icon hides this screen through the pager's view model and does not pop
                // a back-stack entry.
                pagerViewModel.setSettingsVisible(false)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is read once per view creation and not observed, so a later change shows up
        // only after the view is recreated.
        binding?.developerSettings?.isVisible = viewModel.isFeatureAvailable
        // Switches between host controls and read-only info. Echo-loop detection also needs the
        // remote config flag: with canEditTitle true and the flag false, hostSettings shows,
        // echoLoopDetection hides, and both info rows hide.
        viewModel.canEditTitle.observe(contentLifecycleOwner) {
            binding?.hostSettings?.isVisible = it
            binding?.echoLoopDetection?.isVisible =
                it && RemoteConfigManager.getBoolean("isEchoLoopDetectionEnabled")
            binding?.infoTitle?.isVisible = !it
            binding?.infoHost?.isVisible = !it
        }
        // Each event opens the system share sheet with the resolved text as its body.
        viewModel.snackbarEvents.observeEvents(contentLifecycleOwner) { text ->
            context?.let {
                shareText(
                    it,
                    getString(R.string.meeting_share_subject),
                    text.resolve(context),
                    getString(R.string.meeting_share_title)
                )
            }
        }
        // Each event copies its resolved text to the clipboard under the profile_meeting_info
        // label.
        viewModel.errorEvents.observeEvents(contentLifecycleOwner) { text ->
            context?.let { copyToClipboard(it, getString(R.string.profile_meeting_info), text.resolve(context)) }
        }
        viewModel.mediatorEvents.observeEvents(contentLifecycleOwner) { text ->
            context?.let { showTextToast(it, text.resolve(it)) }
        }
        // Closes any tracked dialog before showing the alert; a null id becomes an empty one, and
        // a missing accept button falls back to the platform OK string.
        viewModel.settingsViewData.observeEvents(contentLifecycleOwner) { data ->
            dismissAllDialogs()
            context?.let { context ->
                AlertDialogFragment.newInstance(
                    context = context,
                    id = data.id.orEmpty(),
                    title = data.title,
                    message = data.message,
                    acceptButton = data.acceptButton ?: ResourceText(android.R.string.ok),
                    neutralButton = data.neutralButton,
                    cancelButton = data.cancelButton,
                    style = data.style,
                ).also { dialog ->
                    dialog.showDialogFragment(this)
                }.let {
                    // Stored so that the next alert or chooser event dismisses this one.
                    this.dialog = it
                }
            }
        }
        // Not tracked in the dialog field, so later alerts or choosers leave it open; its positive
        // result arrives in onDialogPositiveButton.
        viewModel.editTitleDialog.observeEvents(contentLifecycleOwner) { data ->
            EditTextDialogFragment.newInstance(
                id = data.id,
                title = data.title,
                message = data.message,
                initialText = data.initialText,
                hint = data.hint,
                positiveButton = data.positiveButton,
                negativeButton = data.negativeButton,
                maxText = data.maxTextLength,
                showCounter = data.showTextCounter,
            ).also { dialog ->
                dialog.showDialogFragment(this)
            }
        }
        viewModel.chooserMessages.observeEvents(contentLifecycleOwner) { data ->
            context?.let {
                // If getItems returns null, nothing is shown and any earlier dialog stays open.
                data.getItems(it)?.let {
                    dismissAllDialogs()
                    // Item ids are list positions, so a pick reported to the view model (the
                    // listener) is the index into the list getItems returned.
                    SingleChoiceDialogFragment.newInstance(
                        title = data.title,
                        subtitle = data.subtitle,
                        items = it.mapIndexed { index, item ->
                            SingleChoiceDialogFragment.Item(
                                id = index,
                                title = item
                            )
                        },
                        selectedItem = data.selectedItem,
                        tag = data.tag,
                        listener = viewModel
                    ).also { dialog ->
                        dialog.showDialogFragment(this, tag = data.tag)
                    }.let {
                        this.dialog = it
                    }
                }
            }
        }
        viewModel.title.observe(contentLifecycleOwner) {
            // The same title feeds both the editable field and the read-only label; canEditTitle
            // decides which one shows.
            binding?.titleEdit?.text = it
            binding?.infoTitle?.text = it
        }
        viewModel.hostSubtitle.observe(contentLifecycleOwner) { text ->
            binding?.infoHost?.text = text.resolve(context)
        }
        viewModel.meetingUrl.observe(contentLifecycleOwner) {
            binding?.infoMeetingUrl?.text = it
        }
        viewModel.e2eeAvailable.observe(contentLifecycleOwner) {
            // The noise-cancellation row shows only while e2eeAvailable is true.
            binding?.noiseCancellation?.isVisible = it
        }
        viewModel.backgroundBlur.observe(contentLifecycleOwner) {
            binding?.backgroundBlurSwitch?.isChecked = it
        }
        viewModel.playMutePrompt.observe(contentLifecycleOwner) {
            binding?.muteAudioPrompt?.isChecked = it
        }
        viewModel.echoLoopDetection.observe(contentLifecycleOwner) {
            binding?.echoLoopSwitch?.isChecked = it
        }
        viewModel.videoQualityDisplay.observe(contentLifecycleOwner) {
            binding?.videoQualityComment?.text = it.resolve(context)
        }
        viewModel.micVolume.observe(contentLifecycleOwner) {
            // Keep the value inside the slider's range
            binding?.micVolumeSlider?.value = it.toFloat()
                .coerceAtMost(binding!!.micVolumeSlider.valueTo)
                .coerceAtLeast(binding!!.micVolumeSlider.valueFrom)
        }
        viewModel.codecName.observe(contentLifecycleOwner) {
            binding?.videoCodecComment?.text = it
        }
        viewModel.micVolumeLabel.observe(contentLifecycleOwner) {
            // The factor shown by the video-streams view comes from micVolumeLabel, and its
            // changes go back through setMicVolume below.
            binding?.videoStreamsSettingView?.setFactor(it)
        }
        viewModel.denoiseLabel.observe(contentLifecycleOwner) { text ->
            binding?.noiseCancellationComment?.setResourceText(text)
        }
        // Visibility of the mute-all row comes from the pager's view model, not this screen's.
        pagerViewModel.muteAllVisible.observe(contentLifecycleOwner) {
            binding?.muteAll?.isVisible = it
        }
        binding?.apply {
            titleEdit.setOnClickListener {
                viewModel.showEditTitleDialog()
            }
            infoMeetingUrl.setOnClickListener {
                // Copies the link text as shown on screen, then shows a toast; each step checks
                // for a context separately.
                context?.let {
                    copyToClipboard(
                        it,
                        getString(R.string.profile_meeting_info),
                        infoMeetingUrl.text.toString()
                    )
                }
                context?.run {
                    showToast(
                        this,
                        getString(R.string.profile_toast_copied)
                    )
                }
            }
            backgroundBlurSwitch.setOnCheckedChangeListener { _, checked ->
                Analytics.logToggleEvent("Mobile App - Meeting Settings - Toggle Blur", checked)
                // Logs the toggle, then runs the suspending handler in the view model's scope, so
                // it keeps running after this view is destroyed.
                viewModel.viewModelScope.launch {
                    viewModel.onBackgroundBlurChanged(checked)
                }
            }
            muteAudioPrompt.setOnCheckedChangeListener { _, checked ->
                viewModel.onPlayMutePromptChanged(checked)
            }
            echoLoopDetection.setOnClickListener {
                // Tapping the whole row flips the switch, which then reports through the switch's
                // listener below.
                echoLoopSwitch.toggle()
            }
            echoLoopSwitch.setOnCheckedChangeListener { _, checked ->
                viewModel.onEchoLoopDetectionChanged(checked)
            }
            videoQuality.setOnClickListener {
                viewModel.showVideoQualityChooser()
                Analytics.logButtonEvent("video quality")
            }
            muteAll.setOnClickListener {
                pagerViewModel.muteAll()
            }
            micVolumeSlider.addOnChangeListener { _, value, fromUser ->
                logger.d("Slider set to $value fromUser=$fromUser")
                // Only user drags are sent, so values set by the micVolume observer above do not
                // loop back into the view model.
                if (fromUser) {
                    viewModel.onMicVolumeChange(value.toInt())
                }
            }
            securitySettings.setOnClickListener {
                // Opens the security settings screen through the navigation action.
                this@MeetingSettingsFragment.navigateFromFragmentSafely(
                    R.id.action_meetingSettingsFragment_to_meetingSecuritySettingsFragment
                )
            }
            videoCodec.setOnClickListener {
                viewModel.showCodecChooser()
            }
            noiseCancellation.setOnClickListener {
                viewModel.showDenoiseChooser()
            }
            // The factor is truncated to an Int, so 2.7 is sent as 2.
            videoStreamsSettingView.setFactorChangeListener { value ->
                viewModel.setMicVolume(value.toInt())
            }
        }
    }

}
