/*
 * Drives the settings screen: view-model LiveData and event streams are bound to views, taps are
 * forwarded to the view model or to navigation, and most taps are logged to analytics. Data flows
 * from SettingsViewModel observables into the binding, and clicks flow back as view-model calls
 * such as copyPhoneNumber, copyProfileInfo and logout. Logout starts either from a confirmation
 * dialog, whose positive result returns through onDialogPositiveButton with the DIALOG_LOGOUT id,
 * or directly when the view model emits notAuthorizedResult. Every observer is registered in
 * onViewCreated against viewLifecycleOwner, so observers stop when the view is destroyed.
 */
package net.evvotec.anymeeting.ui.features.settings

import net.evvotec.anymeeting.common.ui.BaseFragment
import app.analytics.AnalyticsUtils
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import app.ui.helpers.loadAvatar
import app.ui.helpers.setOnClickAction
import app.ui.helpers.setVisibleOrGone as setVisible
import app.ui.helpers.showDialogFragment
import app.livedata3.observeEvents
import app.navigation.ClipboardUtils
import app.navigation.navigateFromFragmentSafely as navigateFromFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.settings.ISettingNavigationCallback
import app.bindings.screens.FragmentSettingsBinding
import net.evvotec.logger.Analytics
import app.text2.ResourceText
import app.flow.ToastUtils

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment(), ISettingNavigationCallback {
    /**
     * The binding is read with ?. throughout, so each update is skipped when no view is bound
     * instead of throwing.
     */
    override val binding by FragmentViewBindingProperty(FragmentSettingsBinding::inflate)
    private val viewModel: SettingsViewModel by viewModels()

    /**
     * Keeps the last dialog built from alertMessage so a newer alert can dismiss it first; the
     * logout confirmation is not stored here.
     */
    private var dialog: AlertDialogFragment? = null

    override val analyticScreenName: String = "settings_screen"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called before any observer is attached; LiveData still hands its current value to each
        // new active observer, so values set during this call reach the views.
        viewModel.onScreenLoaded()
        // Only the display name feeds the avatar; both trailing arguments are null.
        viewModel.displayName.observe(viewLifecycleOwner) { displayName ->
            binding?.let { loadAvatar(it.attendeeAvatar, displayName, null, null) }
        }
        viewModel.contactText.observe(viewLifecycleOwner) { text ->
            binding?.name?.text = text
        }
        viewModel.phoneInfoText.observe(viewLifecycleOwner) { text ->
            binding?.meetingUrl?.text = text
        }
        // The value is resolved against the current context before it is shown on the phone label.
        viewModel.profileContactInfo.observe(viewLifecycleOwner) { text ->
            binding?.phone?.text = text.resolve(context)
        }
        // A null profileContact passes a null listener, which clears any earlier click action on
        // the phone label; otherwise a tap dials that number.
        viewModel.profileContact.observe(viewLifecycleOwner) { profileContact ->
            binding?.phone?.setOnClickListener(profileContact?.let { phone ->
                View.OnClickListener {
                    context?.let { it1 -> ClipboardUtils.dialNumber(it1, phone) }
                    Analytics.logEvent("Mobile App - Settings - Tap Join by Phone")
                }
            })
        }
        // Copies the resolved meeting text under the profile_meeting_info label and then shows a
        // toast; nothing happens while context is null.
        viewModel.phoneCopyEvent.observeEvents(viewLifecycleOwner) { text ->
            context?.let { ctx ->
                ClipboardUtils.copyToClipboard(ctx,
                    getString(R.string.profile_meeting_info),
                    text.resolve(ctx)
                )

                ToastUtils.showToast(ctx, getString(R.string.profile_toast_copied))
            }
        }

        // Despite the event name, this passes the resolved text to shareText with the share
        // subject and title strings instead of copying it.
        viewModel.profileCopyEvent.observeEvents(viewLifecycleOwner) { text ->
            context?.let {
                ClipboardUtils.shareText(
                    context = it,
                    subject = getString(R.string.meeting_share_subject),
                    text = text.resolve(it),
                    title = getString(R.string.meeting_share_title)
                )
            }
        }
        // For any value, exactly one layout shows: signed-in users see the profile block and
        // sign-out label, signed-out users see the app bar.
        viewModel.authenticated.observe(viewLifecycleOwner) { isAuthorized ->
            binding?.let {
                it.profileBlock.setVisible(isAuthorized)
                it.signOutLabel.setVisible(isAuthorized)
                it.toolbarShadow.appbar.setVisible(!isAuthorized)
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading: Boolean ->
            binding?.let {
                it.help.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        }
        viewModel.noInternetResult.observeEvents(viewLifecycleOwner) { text ->
            context?.let { context ->
                ToastUtils.showToast(context, text)
            }
        }

        // Logs out without the confirmation dialog. The event uses the same DIALOG_LOGOUT name as
        // a user logout but ServerMethodLogger instead of UserMethodLogger, so the two paths can
        // be told apart.
        viewModel.notAuthorizedResult.observeEvents(viewLifecycleOwner) {
                Analytics.logEvent(DIALOG_LOGOUT, ServerMethodLogger)
                viewModel.logout()
        }

        viewModel.navigationAction.observe(viewLifecycleOwner) { id ->
            navigateFromFragment(id)
        }
        // getContentIfNotHandled() yields a value once, so a toast is shown a single time even if the observer
        // fires again.
        viewModel.toastMessage.observe(viewLifecycleOwner) { messageEvent ->
            messageEvent.getContentIfNotHandled()?.let { messageId ->
                context?.let { ToastUtils.showToast(it, messageId) }
            }
        }

        // A dialog still open from an earlier alert is dismissed before the new one is built, so
        // at most one dialog from this stream stays on screen. A missing id becomes an empty
        // string, and a missing accept button defaults to OK.
        viewModel.alertMessage.observeEvents(viewLifecycleOwner) { alert ->
            dialog?.dismiss()
            context?.let { ctx ->
                dialog = AlertDialogFragment.newInstance(
                    ctx,
                    alert.id ?: "",
                    message = alert.message,
                    title = alert.title,
                    acceptButton = alert.acceptButton
                        ?: ResourceText(R.string.ok),
                    neutralButton = alert.neutralButton,
                    cancelButton = alert.cancelButton,
                    style = alert.style
                )
                // Shown through parentFragmentManager, unlike the logout dialog, which passes no
                // manager.
                dialog?.showDialogFragment(this, parentFragmentManager)
            }
        }

        binding?.let { binding ->
            binding.copyIcon.setOnClickListener {
                viewModel.copyPhoneNumber()
                Analytics.logEvent("Mobile App - Settings - Tap Copy Meeting Info")
            }
            binding.shareIcon.setOnClickAction {
                viewModel.copyProfileInfo()
                Analytics.logEvent("Mobile App - Settings - Tap Share Meeting Info")
            }
            // The version string is formatted into settings_version, and tapping the label is
            // reported to onVersionTapped.
            binding.versionLabel.text = getString(R.string.settings_version, "1.254.0")
            binding.sendReportLabel.setOnClickListener {
                navigateFromFragment(R.id.action_sendFeedbackFragment)
                Analytics.logEvent ("Mobile App - Settings - Tap send feedback", AuthenticatedStateLogger(viewModel))
            }

            binding.help.setOnClickListener {
                context?.let { ClipboardUtils.openUrl(it, "https://support.company.example/app/articles/detail/a_id/16349") }
                Analytics.logEvent("Mobile App - Settings - Tap Help")
            }
            // This only opens the confirmation; the logout itself runs in onDialogPositiveButton.
            binding.signOutLabel.setOnClickListener { showConfirmLogoutDialog() }
            binding.versionLabel.setOnClickListener {
                viewModel.onVersionTapped()
            }
            binding.about.title.setText(R.string.screen_about)
            binding.about.root.setOnClickListener {
                Analytics.logEvent("Mobile App - Privacy Policy - Tap About in the Settings")
                navigateFromFragment(R.id.action_settingsFragment_to_aboutFragment)
            }
        }

    }

    /**
     * Its id DIALOG_LOGOUT is the key that onDialogPositiveButton matches when the accept button
     * is pressed.
     */
    internal fun showConfirmLogoutDialog() {
        AlertDialogFragment.newInstance(
            requireContext(),
            DIALOG_LOGOUT,
            message = ResourceText(R.string.settings_dialog_logout_message),
            acceptButton = ResourceText(R.string.settings_dialog_logout_btn),
            cancelButton = ResourceText(android.R.string.cancel)
        ).showDialogFragment(this)
    }

    /**
     * Ids other than DIALOG_LOGOUT fall through the when and are ignored. For logout, the
     * analytics identity is reset before viewModel.logout() runs.
     */
    override fun onDialogPositiveButton(id: String, data: Bundle) {
        when (id) {
            DIALOG_LOGOUT -> {
                Analytics.logEvent(DIALOG_LOGOUT, UserMethodLogger)
                AnalyticsUtils.resetIdentity()
                viewModel.logout()
            }
        }
    }

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
    }

    /**
     * Each ISettingNavigationCallback method navigates to one fixed destination and does nothing
     * else.
     */
    override fun onOpenAdvancedSettings() {
        navigateFromFragment(R.id.action_settingsFragment_to_advancedSettingsFragment)
    }

    override fun onOpenBandwidthSettings() {
        navigateFromFragment(R.id.action_settingsFragment_to_bandwidthSettingsFragment)
    }

    override fun onOpenDebugSettings() {
        navigateFromFragment(R.id.action_settingsFragment_to_debugSettingsFragment)
    }

    companion object {
        /**
         * Serves as both the logout dialog id and the analytics event name for either logout path.
         */
        const val DIALOG_LOGOUT = "logout"
    }
}
