/*
 * Shows the meeting security switches in a backdrop panel and keeps them in step with
 * MeetingSecuritySettingsViewModel. Observers registered in onViewCreated decide which switches
 * are visible or enabled, load saved settings into them, set the encryption icon, and open the
 * encryption dialogs and toasts. Any switch change sends all eight switch states back with
 * isImmediate false, and onStop sends them again with isImmediate true. One dialog field tracks
 * the last dialog opened, so a new dialog or a full meeting can close it. The
 * PagerMeetingViewModel is used only to hide the panel from the options menu.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.e2ee.host.DisableHostFlowDialog
import app.e2ee.host.EnableEndToEndHostDialog
import app.ui.helpers.setCheckedListenerWithTouchGuard as setCheckedListener
import app.ui.helpers.showDialogFragment
import app.common.extensions.isInMultiWindow
import app.livedata3.isTrue
import app.livedata3.observeEvents
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.SecuritySettingsBinding as FragmentMeetingSecuritySettingsBinding
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import app.call.media.MeetingSecuritySettings
import app.flow.ToastUtils
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as appViewModel

class MeetingSecuritySettingsFragment : BaseBackdropContentFragment() {

    override val analyticScreenName = "meeting_security_settings"

    /**
     * Nullable binding: every method here goes through binding?.let or binding?., so calls made
     * with no view in place do nothing.
     */
    override val binding: FragmentMeetingSecuritySettingsBinding? by FragmentViewBindingProperty(FragmentMeetingSecuritySettingsBinding::inflate)
    private val viewModel: MeetingSecuritySettingsViewModel by appViewModel()

    // Shared with the enclosing PagerMeetingFragment, found by walking up the parents
    private val pagerViewModel: PagerMeetingViewModel by appViewModel(ownerProducer = {
        var parent = requireParentFragment()
        while (parent !is PagerMeetingFragment) {
            // requireParentFragment throws IllegalStateException if the chain runs out before
            // reaching a PagerMeetingFragment.
            parent = parent.requireParentFragment()
        }
        parent
    })

    /**
     * Last dialog opened by the event observers, replaced on each open and cleared by
     * dismissAllDialogs, so only one of the two encryption dialogs is tracked at a time.
     */
    private var dialog: DialogFragment? = null

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setToolbarIcon(R.drawable.ic_toolbar_back)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked once at creation: the menu with the close item exists only if the activity was
        // in multi-window mode at that moment.
        setHasOptionsMenu(isInMultiWindow())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.security_settings_options, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.close_backdrop) {
            // Closing sets the pager view model's panel visibility to false; other menu items fall
            // through to the superclass.
            pagerViewModel.setPanelVisible(false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Flushes the current switch states with isImmediate true when the fragment stops; if the
        // binding is already gone, nothing is sent.
        sendSecuritySettings(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The visibility handlers take the observed Boolean as is: isEncrypted shows canUseNotes
        // and canChangeSettings shows canUsePrivateMessages.
        viewModel.isEncrypted.observe(contentLifecycleOwner, ::setNotesVisibility)
        viewModel.canChangeSettings.observe(contentLifecycleOwner, ::setPrivateMessagesVisibility)
        viewModel.meetingSettings.observe(contentLifecycleOwner, ::onSettingsLoaded)
        // isHost and endToEndEncryptionEnabled both gate chat, notes and private messages; each
        // handler reads the other LiveData's current value, so whichever fires last gives the same
        // result: enabled only when host and not encrypted.
        viewModel.isHost.observe(contentLifecycleOwner, ::onEnabledChanged)
        viewModel.endToEndEncryptionEnabled.observe(contentLifecycleOwner, ::onE2EEChanged)
        viewModel.meetingSettingsEvents.observeEvents(contentLifecycleOwner) {
            // The old dialog is closed first, so the field then points only at the new one.
            dismissAllDialogs()
            EnableEndToEndHostDialog().apply {
                showDialogFragment(this@MeetingSecuritySettingsFragment)
                this@MeetingSecuritySettingsFragment.dialog = this
            }
        }
        viewModel.encryptionInfoEvents.observeEvents(contentLifecycleOwner) {
            dismissAllDialogs()
            DisableHostFlowDialog().apply {
                showDialogFragment(this@MeetingSecuritySettingsFragment)
                this@MeetingSecuritySettingsFragment.dialog = this
            }
        }
        viewModel.isEnforced.observe(contentLifecycleOwner, ::setLinkVisibility)
        // The one-argument member onLimitReached is bound here, not the companion adapter.
        viewModel.isSecurityLocked.observe(contentLifecycleOwner, ::onLimitReached)
        viewModel.encryptionState.observe(contentLifecycleOwner, ::updateTitleIcon)
        viewModel.canToggleEncryption.observe(contentLifecycleOwner, ::setThirdViewVisibility)
        // The toast is skipped when the fragment has no context.
        viewModel.toastEvents.observeEvents(contentLifecycleOwner) { resourceText ->
            context?.let { context ->
                ToastUtils.showToast(context, resourceText)
            }
        }
        attachListeners()
    }

    private fun attachListeners() {
        binding?.let {
            // Tapping the subtitle clicks the autoLock switch, which toggles it and fires its
            // listener just like a direct tap.
            it.autoLockSubtitle.setOnClickListener { _ -> it.autoLock.performClick() }
            // Each switch gets its own listener instance, but they all do the same thing: any
            // change resends all eight states, not only the one that changed.
            it.muteOthers.setCheckedListener(SecuritySwitchListener())
            it.unmuteSelf.setCheckedListener(SecuritySwitchListener())
            it.unmuteCamera.setCheckedListener(SecuritySwitchListener())
            it.shareScreen.setCheckedListener(SecuritySwitchListener())
            it.canUseChat.setCheckedListener(SecuritySwitchListener())
            it.canUseNotes.setCheckedListener(SecuritySwitchListener())
            it.autoLock.setCheckedListener(SecuritySwitchListener())
            it.canUsePrivateMessages.setCheckedListener(SecuritySwitchListener())
            it.e2ee.setOnClickListener(::onResetClick)
        }
    }

    private fun dismissAllDialogs() {
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    private fun enableE2EE(isHost: Boolean) {
        binding?.let {
            // Example: endToEndEncryptionEnabled emits false while isHost is true, so chat, notes
            // and private messages become enabled; if it emits true, they are disabled whatever
            // isHost holds.
            val encryptionEnabled = viewModel.isHost.isTrue()
            it.canUseChat.isEnabled = !isHost && encryptionEnabled
            it.canUseNotes.isEnabled = !isHost && encryptionEnabled
            it.canUsePrivateMessages.isEnabled = !isHost && encryptionEnabled
        }
    }

    private fun enableSecuritySettings(enabled: Boolean) {
        binding?.let {
            // Example: isHost false disables all eight switches; isHost true enables them all
            // except the three gated ones, which stay off while end-to-end encryption is on.
            val encryptionEnabled = viewModel.endToEndEncryptionEnabled.isTrue()
            it.muteOthers.isEnabled = enabled
            it.unmuteSelf.isEnabled = enabled
            it.unmuteCamera.isEnabled = enabled
            it.shareScreen.isEnabled = enabled
            it.canUseChat.isEnabled = enabled && !encryptionEnabled
            it.canUseNotes.isEnabled = enabled && !encryptionEnabled
            it.autoLock.isEnabled = enabled
            it.canUsePrivateMessages.isEnabled = enabled && !encryptionEnabled
        }
    }

    fun setNotesVisibility(isHost: Boolean) {
        binding?.canUseNotes?.isVisible = isHost
    }

    private fun setPrivateMessagesVisibility(enabled: Boolean) {
        binding?.canUsePrivateMessages?.isVisible = enabled
    }

    private fun setLinkVisibility(enabled: Boolean) {
        binding?.e2ee?.isVisible = enabled
    }

    private fun setThirdViewVisibility(visible: Boolean) {
        binding?.e2eRestrictionsLabel?.isVisible = visible
    }

    /**
     * Static adapter that takes the view model, the fragment and a nullable flag; it ignores the
     * view model and treats null as false.
     */
    companion object {
        /** ObserverRouter's default kind: the meeting-full flag for this fragment. */
        @JvmStatic
        fun onLimitReached(@Suppress("UNUSED_PARAMETER") viewModel: MeetingSecuritySettingsViewModel, fragment: MeetingSecuritySettingsFragment, isLimitReached: Boolean?) =
            fragment.onLimitReached(isLimitReached == true)
    }

    // Closes the enable-encryption dialog once the meeting gets full
    private fun onLimitReached(isLimitReached: Boolean) {
        val encryptionEnabled = viewModel.endToEndEncryptionEnabled.isTrue()
        // Counts as showing only when the tracked dialog is the enable dialog and is visible; a
        // DisableHostFlowDialog is left open.
        val isDialogShowing = dialog is EnableEndToEndHostDialog && dialog?.isVisible == true
        if (isLimitReached && !encryptionEnabled && isDialogShowing) {
            dialog?.dismiss()
            viewModel.showMeetingFullToast()
        }
    }

    fun onSettingsLoaded(settings: MeetingSecuritySettings?) {
        // Null settings, and any settings that arrive while the view model reports an active job,
        // are ignored, so the switches keep their current state.
        if (!viewModel.hasActiveJob() && settings != null) {
            updateSettings(settings)
        }
    }

    private fun sendSecuritySettings(performRequest: Boolean) =
        binding?.let {
            // Reads the switches' checked state, not the last loaded settings, so what is on
            // screen is what gets sent; the whole call yields null when binding is null.
            viewModel.sendSecuritySettings(
                canMuteOthers = it.muteOthers.isChecked,
                canUnmuteAudio = it.unmuteSelf.isChecked,
                canUnmuteWebcam = it.unmuteCamera.isChecked,
                canShareScreenOrVideo = it.shareScreen.isChecked,
                canUseMeetingChat = it.canUseChat.isChecked,
                canUseMeetingNotes = it.canUseNotes.isChecked,
                autoLockMeeting = it.autoLock.isChecked,
                canUseMeetingPrivateChat = it.canUsePrivateMessages.isChecked,
                isImmediate = performRequest
            )
        }

    private fun updateSettings(settings: MeetingSecuritySettings) {
        binding?.let {
            it.muteOthers.setChecked(settings.canMuteOthers)
            it.unmuteSelf.setChecked(settings.canUnmuteAudio)
            it.unmuteCamera.setChecked(settings.canUnmuteWebcam)
            it.shareScreen.setChecked(settings.canShareScreenOrVideo)
            it.canUseChat.setChecked(settings.canUseChat)
            it.canUseNotes.setChecked(settings.canUseNotes)
            it.autoLock.setChecked(settings.autoLockMeeting)
            it.canUsePrivateMessages.setChecked(settings.canUseMeetingPrivateChat)
        }
    }

    fun updateTitleIcon(@DrawableRes iconRes: Int) {
        // Puts the icon on the left and clears the other three compound drawables, since 0 means
        // no drawable.
        binding?.e2ee?.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    private inner class SecuritySwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            sendSecuritySettings(false)
        }
    }

    /**
     * Fed by the isHost observer.
     */
    private fun onEnabledChanged(isEnabled: Boolean) {
        enableSecuritySettings(isEnabled)
    }

    fun onE2EEChanged(isEnabled: Boolean) {
        enableE2EE(isEnabled)
    }

    /**
     * The view argument is unused; the click only asks the view model to open encryption info.
     */
    fun onResetClick(view: View) {
        viewModel.openEncryptionInfo()
    }
}
