/*
 * Shows an alternate audio-control screen for a meeting by binding two view models to the layout.
 * DrivingViewModel supplies the mic button's level, enabled and highlighted states and the hint
 * text. PagerMeetingViewModel, shared with the parent fragment, supplies the mute flag, the device
 * label and the device list. Taps flow back the other way: the background toggles mute, the mic
 * button's click and long-press callbacks log analytics and call toggleAllowed, and the
 * switch-device button opens a device picker that is closed again when the fragment stops.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModels
import helpers.applyKeyboardInsets
import app.ui.helpers.showDialogFragment
import ui.setResourceText
import app.livedata3.isTrue
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice as TypedValue
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.DrivingFragmentBinding as FragmentDrivingBinding
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import meeting.popup.AudioDeviceDialog
import app.text2.ResourceText2 as ResourceText
import ui.touch.DrivingButtonListener

/**
 * A fragment that displays an alternate UI for our audio in the meeting.
 */
class DrivingFragment : BaseFragment(), DrivingButtonListener {

    override val analyticScreenName: String = "driving_mode"

    override val binding by FragmentViewBindingProperty(FragmentDrivingBinding::inflate)

    // Scoped to the parent pager fragment
    private val pagerViewModel by viewModels<PagerMeetingViewModel>({ requireParentFragment() })
    private val viewModel by viewModels<DrivingViewModel>()

    /**
     * Holds the most recently shown device dialog so that a later show or onStop can dismiss it;
     * it is not cleared after dismissal.
     */
    private var dialog: DialogFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Observing with viewLifecycleOwner ties each subscription to the current view, so a
        // recreated view gets fresh observers instead of stacking extra ones.
        viewModel.signalLevel.observe(viewLifecycleOwner, ::onLevelChanged)
        viewModel.statusText.observe(viewLifecycleOwner, ::bindStatusText)
        viewModel.canControl.observe(viewLifecycleOwner, ::onEnabledChanged)
        viewModel.connected.observe(viewLifecycleOwner, ::onActiveChanged)
        pagerViewModel.handEnabled.observe(viewLifecycleOwner, ::onMuteChanged)
        pagerViewModel.overlayFlow.observe(viewLifecycleOwner, ::bindLabelText)
    }

    override fun onStop() {
        super.onStop()
        // Closes any open device picker when the screen leaves the foreground.
        dismissAllDialogs()
    }

    private fun initViews() {
        binding?.run {
            toggleMicButton.setListener(this@DrivingFragment)
            root.applyKeyboardInsets()
            root.setOnClickListener { pagerViewModel.toggleMute() }
            switchDeviceButton.setOnClickListener { showAudioSourcesDialog() }
        }
    }

    internal fun showAudioSourcesDialog() {
        // Closes any earlier picker first so that at most one device dialog is open; nothing is
        // shown when the device list is null or empty or the fragment has no context.
        dismissAllDialogs()
        val deviceList = pagerViewModel.deviceList
        if (!deviceList.isNullOrEmpty() && context != null) {
            val track: TypedValue? = pagerViewModel.currentDevice
            val listener = { device: TypedValue -> pagerViewModel.onAudioDeviceSelected(device) }
            dialog = AudioDeviceDialog.create(track, deviceList, listener)
                .also { it.showDialogFragment(this) }
            Analytics.logEvent("Mobile App - Driving mode - Tap Switch Audio Device") {
                putString("active_device", pagerViewModel.currentDevice.type.name.lowercase())
            }
        }
    }

    /**
     * An event is logged only when mutedState is not true: the unmute event if handEnabled is
     * true, otherwise the mute event. toggleAllowed runs in every case.
     */
    override fun onButtonClicked() {
        val wasMuted = viewModel.mutedState.isTrue()
        if (!wasMuted) {
            if (pagerViewModel.handEnabled.isTrue()) {
                Analytics.logEvent("Mobile App - Driving mode - Tap to Unmute")
            } else {
                Analytics.logEvent("Mobile App - Driving mode - Tap to Mute")
            }
        }
        pagerViewModel.toggleAllowed()
    }

    /**
     * A long press sets mutedState to true before toggling; onMuteChanged resets it to false once
     * handEnabled reports true.
     */
    override fun onButtonLongPressed() {
        Analytics.logEvent("Mobile App - Driving mode - Press to Unmute")
        viewModel.setMuted(true)
        pagerViewModel.toggleAllowed()
    }

    private fun dismissAllDialogs() {
        // dismissAllowingStateLoss is used because onStop can run after the instance state is
        // saved, where a plain dismiss would throw.
        dialog?.dismissAllowingStateLoss()
    }

    @DrawableRes
    private fun getScreenBackground(muted: Boolean) = if (muted) {
        R.drawable.driving_mode_disabled_background
    } else {
        R.drawable.driving_mode_enabled_background
    }

    fun onMuteChanged(muted: Boolean) {
        binding?.toggleMicButton?.setDrivingMode(muted)
        binding?.root?.setBackgroundResource(getScreenBackground(muted))
        if (muted) {
            viewModel.setMuted(false)
        }
    }

    fun onLevelChanged(level: Int) {
        binding?.toggleMicButton?.setButtonIcon(level)
    }

    fun bindStatusText(text: ResourceText) {
        binding?.tapHint?.setResourceText(text)
    }

    fun onEnabledChanged(enabled: Boolean) {
        binding?.toggleMicButton?.setButtonEnabled(enabled)
    }

    fun onActiveChanged(active: Boolean) {
        binding?.toggleMicButton?.setHighlighted(active)
    }

    fun bindLabelText(label: ResourceText) {
        binding?.switchDeviceButton?.setResourceText(label)
    }
}
