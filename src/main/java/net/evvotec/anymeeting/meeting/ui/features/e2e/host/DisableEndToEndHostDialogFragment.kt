/*
 * Shows a bottom sheet where the host confirms turning off end-to-end encryption, with the current
 * key shown alongside share and copy actions. Clicks go to DisableEndToEndHostViewModel, and the
 * fragment reacts to its LiveData. The loading value toggles the disable button, one-shot events
 * drive sharing, clipboard copy and toasts, and encryptionKey fills the key text. When
 * endToEndEnabled turns false, the fragment calls endSession, posts a result and dismisses itself.
 * All observers are bound to viewLifecycleOwner, so they stop with the view.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.host

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.android.AndroidIntentUtils
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.ui.setPaddingFromResources
import app.databinding.E2eeDisableHostDialogBinding as DialogE2eeDisableHostFlowBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import util.isTablet
import scroll.setInitialHeight
import util.PermissionUtils

class DisableEndToEndHostDialogFragment : BaseBottomSheetDialogFragment() {

    companion object

    private val viewModel: DisableEndToEndHostViewModel by injectableFragmentViewModels()

    override val binding: DialogE2eeDisableHostFlowBinding? by FragmentViewBindingProperty(DialogE2eeDisableHostFlowBinding::inflate)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Phones in landscape get the compact layout
        val isLandscape = PermissionUtils.isLandscape(requireContext()) && !isTablet()

        // Title and description are left-aligned in the compact layout and centred otherwise; a
        // tablet in landscape is not compact, so it stays centred.
        val gravity = if (isLandscape) {
            Gravity.START
        } else {
            Gravity.CENTER_HORIZONTAL
        }
        val descriptionRes = R.string.dialog_e2ee_disable_desc

        binding?.apply {
            image.isVisible = isLandscape.not()

            title.gravity = gravity
            tvDescription.gravity = gravity
            tvDescription.setText(descriptionRes)

            // Extra bottom padding on the title is added only in the compact layout, where the
            // image above it is hidden.
            if (isLandscape) {
                title.setPaddingFromResources(bottom = R.dimen.space_24)
            }
        }

        binding?.apply {
            buttonShare.setOnClickListener { viewModel.shareKey() }
            ivClose.root.containerView.setOnClickListener { onCloseClicked() }
            // The copy button's listener goes through onBackClicked, which copies the key rather
            // than navigating.
            buttonCopy.setOnClickListener { onBackClicked() }
            buttonDisable.setOnClickListener { onDisableClicked() }
            scrollView.setInitialHeight(keyArea)
        }

        viewModel.apply {
            // Only a true value disables the button; null or false leaves it enabled.
            loading.observe(viewLifecycleOwner) { isLoading ->
                binding?.buttonDisable?.isEnabled = isLoading != true
            }
            requestError.observeEvent(viewLifecycleOwner) { error ->
                handleRequestError(error)
            }
            shareEvent.observeEvent(viewLifecycleOwner) { shareSummary ->
                context?.let { AndroidIntentUtils.shareText(it, null, shareSummary) }
            }

            encryptionKey.observe(viewLifecycleOwner) { key ->
                showDescription(key)
            }

            // This fires on every emission, including true, but onEncryptionDisabled acts only on
            // false.
            endToEndEnabled.observe(viewLifecycleOwner, ::onEncryptionDisabled)

            copyEvent.observeEvent(viewLifecycleOwner) { key ->
                context?.let {
                    AndroidIntentUtils.copyToClipboard(it, key, key)
                }
                // The toast is shown only while the fragment still has a context.
                context?.let { context ->
                    val message = getString(R.string.profile_toast_copied)
                    PermissionUtils.showToast(context, message)
                }
            }
            errorMessageRes.observeEvent(viewLifecycleOwner) { errorMessageRes ->
                context?.let { PermissionUtils.showToastRes(it, errorMessageRes) }
            }
        }
    }

    private fun onEncryptionDisabled(isEnabled: Boolean) {
        if (!isEnabled) {
            viewModel.endSession()
            // The result is posted under the key dialog_disable_e2ee as POSITIVE, so whoever
            // listens for that key learns encryption was turned off.
            setDialogResult(
                "dialog_disable_e2ee",
                DialogActionType.POSITIVE
            ) { /* do nothing */ }
            dismiss()
        }
    }

    private fun showDescription(key: String?) {
        // A null key clears the text.
        binding?.tvKey?.text = key
    }

    private fun onDisableClicked() {
        // The outcome does not come back here; it arrives through the endToEndEnabled observer.
        viewModel.disableE2ee()
    }

    private fun onBackClicked() {
        viewModel.copyKey()
    }

    private fun onCloseClicked() {
        dismiss()
    }
}
